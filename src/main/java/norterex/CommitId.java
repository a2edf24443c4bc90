package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A state of the log of a repository: the repository model it was built for and its HEAD commit.
 */
public abstract class CommitId {
    @NotNull
    public abstract Model getModel();

    @Nullable
    public abstract ObjectId getHeadId();

    /** The head commits of the branches of this log state, by branch. */
    @NotNull
    public abstract Map<Branch, ObjectId> getBranchHeads();

    /** What the views of the repository show for this log state. */
    @NotNull
    public abstract CleanSelection getRevision();
}
