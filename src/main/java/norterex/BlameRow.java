package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A line of a blamed file and the commit it comes from; lines not yet attributed have no commit.
 */
public final class BlameRow {
    private final int number;
    @Nullable
    private final ObjectId commitId;

    public BlameRow(int number, @Nullable ObjectId commitId) {
        this.number = number;
        this.commitId = commitId;
    }

    public static boolean isSelectable(@NotNull BlameRow row) {
        return row.commitId != null;
    }

    public int getNumber() {
        return number;
    }

    @Nullable
    public ObjectId getCommitId() {
        return commitId;
    }
}
