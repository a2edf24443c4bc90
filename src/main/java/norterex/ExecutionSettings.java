package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

// Runs work in the UI thread of a window and gives its UI context.
public interface ExecutionSettings {
    @NotNull
    UiContext getUiContext();

    void execute(@NotNull Consumer<UiContext> task);

    @NotNull
    default UiContext getExecutor() {
        return getUiContext();
    }

    @NotNull
    default UiContext getMode() {
        return getUiContext();
    }

    @NotNull
    default UiContext getOptions() {
        return getUiContext();
    }
}
