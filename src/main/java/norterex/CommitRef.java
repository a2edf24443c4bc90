package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit of a repository's model.
 */
public interface CommitRef extends GraphCommitInfo {
    @NotNull
    Model getModel();

    /** Whether the commit may be rewritten, i.e. it is not part of a protected or published history. */
    boolean isModifiable();

    /** The ref through which the commit was selected, if any. */
    @Nullable
    NamedRef getNamedRef();

    /**
     * Another name for getId; both return the same id.
     */
    @NotNull
    default ObjectId getObjectId() {
        return getId();
    }
}
