/*
 * Holds shared error consumers; NONE drops each throwable without acting on it.
 */
package norterex;

import java.util.function.Consumer;

public final class LogHandlers {
    /** Ignores silently logged errors. */
    public static final Consumer<Throwable> NONE = t -> {
    };

    private LogHandlers() {
    }
}
