package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where the commits of a graph row come from; it names the commit the row stands for.
 */
public interface CommitSource {
    @NotNull
    ObjectId getCommitId();
}
