package norterex;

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
}
