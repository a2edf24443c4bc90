/*
 * Static shortcuts, both returning a new logger from LoggerFactory.getLogger; the class cannot be
 * instantiated.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Short access to named loggers.
 */
public final class Loggers {
    private Loggers() {
    }

    public static Logger get(@NotNull String name) {
        return LoggerFactory.getLogger(name);
    }

    public static Logger getLogger(@NotNull String name) {
        return get(name);
    }
}
