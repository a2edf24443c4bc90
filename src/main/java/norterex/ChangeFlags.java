package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the change kinds of a file's status.
 */
public final class ChangeFlags {
    private ChangeFlags() {
    }

    /** Whether the kind stands for a change: anything but unmodified or an untouched flag. */
    public static boolean isModified(@Nullable ChangeKind kind) {
        return kind != null && kind != ChangeKind.UNMODIFIED && kind != ChangeKind.SKIP_WORKTREE && kind != ChangeKind.ASSUME_UNCHANGED;
    }
}
