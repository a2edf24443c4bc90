package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A place in the log that review comments can be attached to: a file of a commit in a repository.
 */
public interface ReviewTarget {
    @NotNull
    RepoRef getRepoRef();

    @Nullable
    ReviewTargetId getTargetId();

    @NotNull
    FilePath getFilePath();
}
