package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git LFS lock state of a file and who holds the lock.
 */
public final class LockInfo {
    @NotNull
    private final LockState state;
    @Nullable
    private final String owner;

    public LockInfo(@NotNull LockState state, @Nullable String owner) {
        this.state = state;
        this.owner = owner;
    }

    @NotNull
    public LockState getState() {
        return state;
    }

    /** The user who holds the lock, or null if there is none. */
    @Nullable
    public String getOwner() {
        return owner;
    }

    @NotNull
    public String getDescription() {
        return state != LockState.locked ? "not locked" : owner != null ? "locked by " + owner : "locked";
    }
}
