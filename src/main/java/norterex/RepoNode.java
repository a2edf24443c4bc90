package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of a repository entry: the repository itself or one of its submodules or nested repositories.
 */
public interface RepoNode extends RepoRef {
    /** The repository entry the node belongs to, null once it is removed. */
    @Nullable
    RepoEntry getEntry();

    @NotNull
    NodeKind getState();

    /** The model of the node's repository, null while it is not loaded. */
    @Nullable
    Model getModel();
}
