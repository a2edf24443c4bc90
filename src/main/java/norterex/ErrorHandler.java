package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reports unexpected errors: to the log, or to the user in a dialog.
 */
public final class ErrorHandler {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.error");

    private ErrorHandler() {
    }

    public static void handle(@NotNull Throwable exception) {
        LOG.error(exception.getMessage(), exception);
    }

    public static void showError(@NotNull Throwable exception, boolean markup, @NotNull UiContext uiContext) {
        LOG.error(exception.getMessage(), exception);
        ErrorReporter.report(exception, markup, uiContext);
    }
}
