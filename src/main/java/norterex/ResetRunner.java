/*
 * Drives one reset to a fixed commit. The constructor builds the reset dialog for the target's
 * commit, and show() opens it with the task to run when it closes; after that, either run() or
 * cancel() is called. run() starts the reset confirmation with the mode read from that same
 * dialog, then reloads the commit message source for an amend. cancel() only informs the cancel
 * handler.
 */
package norterex;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;

/**
 * Asks how to reset to the selected commit and then resets; for an amend it refreshes the commit message editor.
 */
final class ResetRunner {
    private final boolean amend;
    @NotNull
    private final ResetPoint target;
    @NotNull
    private final EditorSettings commitSource;
    @NotNull
    private final ResetCancelHandler cancelHandler;
    @NotNull
    private final ActionEnvironment context;
    @NotNull
    private final AppContext appContext;
    @NotNull
    private final ResetOperation dialog;

    ResetRunner(boolean amend, @NotNull ResetPoint target, @NotNull EditorSettings commitSource, @NotNull ResetCancelHandler cancelHandler,
                @NotNull ActionEnvironment context, @NotNull AppContext appContext, @NotNull ResetOptions resetOptions) {
        this.amend = amend;
        this.target = target;
        this.commitSource = commitSource;
        this.cancelHandler = cancelHandler;
        this.context = context;
        this.appContext = appContext;
        // The dialog is built once here, so the mode that run() reads is the one picked in the
        // dialog that show() displayed.
        this.dialog = new ResetOperation(target.getId(), resetOptions.getPreferences(), context.getUiContext());
    }

    public void show(@NotNull BackgroundTask onClose) {
        dialog.show(onClose);
    }

    void run() {
        new ResetConfirmCallback(target.getModel(), target.getId(), dialog.getMode(), amend, null, context, appContext,
                context.getUiContext()).start();
        if (amend) {
            commitSource.reload();
        }
    }

    void cancel() {
        cancelHandler.resetCancelled();
    }
}
