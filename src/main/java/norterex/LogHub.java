package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Logs silent errors and passes them on to the handler of {@link LogHandlerRegistry}.
 */
public final class LogHub {
    private static final LogHub INSTANCE = new LogHub();

    private LogHub() {
    }

    @NotNull
    public static LogHub getLogger() {
        return INSTANCE;
    }

    public void log(@NotNull String prefix, @NotNull Throwable t) {
        LoggerFactory.getLogger("norterex.silent").error(prefix + t.getMessage(), t);
        LogHandlerRegistry.getHandler().accept(t);
    }
}
