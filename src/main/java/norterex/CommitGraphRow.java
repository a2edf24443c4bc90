package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A row of the commit graph that stands for one commit.
 */
public interface CommitGraphRow {
    @NotNull
    CommitInfo4 getCommit();
}
