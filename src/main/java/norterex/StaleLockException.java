package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Thrown when a Git command left the index lock file behind.
 */
public final class StaleLockException extends GitException {
    public StaleLockException(@NotNull String message) {
        super(message);
    }
}
