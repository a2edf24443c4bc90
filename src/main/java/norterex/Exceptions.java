package norterex;

import org.jetbrains.annotations.NotNull;

final class Exceptions {
    private Exceptions() {
    }

    /** Keeps {@code cause} with {@code target} as a suppressed exception, unless it is the same. */
    static void attach(@NotNull Throwable target, @NotNull Throwable cause) {
        if (target != cause) {
            target.addSuppressed(cause);
        }
    }
}
