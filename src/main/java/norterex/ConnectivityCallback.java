package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a connectivity check of a hosting account asks its questions and reports its failure.
 */
final class ConnectivityCallback {
    @NotNull
    private final UiContext uiContext;

    ConnectivityCallback(@NotNull UiContext uiContext) {
        this.uiContext = uiContext;
    }

    @NotNull
    UiContext getUiContext() {
        return uiContext;
    }

    void onFailure(@NotNull Exception exception) {
        ErrorReporter.report(exception, uiContext);
    }
}
