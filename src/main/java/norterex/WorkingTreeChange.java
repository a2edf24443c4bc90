package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A move of the working tree's HEAD between two refreshes of a log.
 */
public final class WorkingTreeChange {
    @Nullable
    private final ObjectId oldHead;
    @Nullable
    private final ObjectId newHead;

    public WorkingTreeChange(@Nullable ObjectId oldHead, @Nullable ObjectId newHead) {
        this.oldHead = oldHead;
        this.newHead = newHead;
    }

    @Nullable
    public ObjectId getOldHead() {
        return oldHead;
    }

    @Nullable
    public ObjectId getNewHead() {
        return newHead;
    }
}
