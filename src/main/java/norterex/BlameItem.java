package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A line of a blame, with the commit it was last changed in.
 */
public interface BlameItem {
    /** The block of lines from the same commit this line belongs to, null if not yet known. */
    @Nullable
    CommitBlock getBlock();

    @Nullable
    CommitInfo4 getCommitInfo();

    /** Contributes this line to the summary of a blame. */
    void addTo(@NotNull BlameSummary summary);
}
