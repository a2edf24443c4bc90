package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Runs work on the UI thread for a window or control, with the window's UI context; work for an owner that has gone
 * is dropped.
 */
public final class UiExecutor implements ExecutionSettings {
    @NotNull
    private final Object owner;
    @NotNull
    private final UiContext uiContext;

    public UiExecutor(@NotNull Object owner, @NotNull UiContext uiContext) {
        this.owner = owner;
        this.uiContext = uiContext;
    }

    @NotNull
    public static UiExecutor forControl(@NotNull Control control) {
        return new UiExecutor(control, () -> control.isDisposed() ? null : control.getShell());
    }

    @NotNull
    @Override
    public UiContext getUiContext() {
        return uiContext;
    }

    @Override
    public void execute(@NotNull Consumer<UiContext> task) {
        UiThread.asyncExec(() -> task.accept(uiContext), owner);
    }

    /** Runs the work now when called on the UI thread, else soon on it. */
    public void executeInUiThread(@NotNull Runnable runnable) {
        if (UiThread.isUiThread()) {
            runnable.run();
        } else {
            UiThread.asyncExec(runnable, owner);
        }
    }
}
