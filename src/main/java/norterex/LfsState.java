package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The Git LFS state of a file: what LFS expects of it and the lock that is held on it.
 */
public final class LfsState {
    public static final LfsState EMPTY = new LfsState(null, null);

    @Nullable
    private final LfsExpectation kind;
    @Nullable
    private final LockInfo lock;

    public LfsState(@Nullable LfsExpectation kind, @Nullable LockInfo lock) {
        this.kind = kind;
        this.lock = lock;
    }

    @Nullable
    public LfsExpectation getKind() {
        return kind;
    }

    @Nullable
    public LockInfo getLock() {
        return lock;
    }
}
