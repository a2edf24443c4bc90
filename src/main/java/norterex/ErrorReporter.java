package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows an exception to the user in an error dialog, from any thread.
 */
public final class ErrorReporter {
    private final UiContext uiContext;

    public ErrorReporter(@NotNull UiContext uiContext) {
        this.uiContext = uiContext;
    }

    public void report(@NotNull Throwable exception) {
        report(exception, false, uiContext);
    }

    /** Tells the user where to set up what the error points at. */
    public void report(@NotNull ErrorKind kind, @NotNull UiContext uiContext) {
        final String message = switch (kind) {
            case EXECUTABLE -> Translations.translate("Git could not authenticate. Please check the Git executable and its credential helper in the preferences.");
        };
        UiThread.runLater(() -> Dialogs.showError("sgError", Translations.translate("Error"), message, null, false, uiContext));
    }

    public static void report(@NotNull Throwable exception, @NotNull UiContext uiContext) {
        report(exception, false, uiContext);
    }

    /**
     * @param markup whether the message contains links to render
     */
    public static void report(@NotNull Throwable exception, boolean markup, @NotNull UiContext uiContext) {
        final String message = exception.getMessage() != null ? exception.getMessage() : exception.getClass().getSimpleName();
        final String details = exception instanceof GitException gitException ? gitException.getDetails() : null;
        UiThread.runLater(() -> Dialogs.showError("sgError", Translations.translate("Error"), message, details, markup, uiContext));
    }
}
