/*
 * Once the user confirms the advanced reset dialog, starts a reset to the given commit in the
 * chosen mode. A hard reset first opens a confirmation dialog, whose callback performs the reset.
 */
package norterex;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the reset that the user chose in the advanced reset dialog.
 */
final class ResetCallback extends BackgroundTask {
    @NotNull
    private final ResetOperation dialog;
    @NotNull
    private final Model model;
    @NotNull
    private final ObjectId id;
    @NotNull
    private final AppContext appContext;
    @NotNull
    private final ActionEnvironment context;
    @NotNull
    private final UiContext uiContext;

    ResetCallback(@NotNull ResetOperation dialog, @NotNull Model model, @NotNull ObjectId id, @NotNull AppContext appContext,
                  @NotNull ActionEnvironment context, @NotNull UiContext uiContext) {
        this.dialog = dialog;
        this.model = model;
        this.id = id;
        this.appContext = appContext;
        this.context = context;
        this.uiContext = uiContext;
    }

    @Override
    protected void onConfirm() {
        if (dialog.getMode() == ResetMode.HARD) {
            // as the plain reset does, a hard reset is confirmed with its warning first
            new ConfirmDialog("sgResetConfirm", ResetMessages.title(), "Do you want to reset the current branch to commit " + ObjectIdFactory.abbreviate(id) + "?",
                    ResetMessages.hardResetWarning(), "Reset", false, uiContext).show(new ResetConfirmCallback(model, id, ResetMode.HARD, false, null, context, appContext, uiContext));
            // Returning here keeps a hard reset from starting twice: the confirmation dialog's
            // callback performs it, and the start below runs for the other modes only.
            return;
        }
        new ResetConfirmCallback(model, id, dialog.getMode(), false, null, context, appContext, uiContext).start();
    }
}
