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
