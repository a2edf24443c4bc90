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
        new ResetConfirmCallback(model, id, dialog.getMode(), false, null, context, appContext, uiContext).start();
    }
}
