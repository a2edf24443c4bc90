/*
 * Menu action that opens the clean dialog for the event's model. startClean builds the dialog and
 * a CleanTask that later reads the dialog's choices, then opens the dialog with that task.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

public final class CleanAction extends ConfigAction {

    public static void startClean(Model model, AppContext app, RefreshSink runner, UiContext nk) {
        final CleanDialog cleanDialog = new CleanDialog(app.getPreferences(), nk);
        final CleanTask task = new CleanTask(cleanDialog, runner, model, nk, app);
        cleanDialog.open(task);
    }

    public CleanAction(@NotNull RepositoryActionHost host, @NotNull AppContext app) {
        super(host, app);
    }

    @Override
    public boolean isApplicable(@NotNull ActionEvent event) {
        return event.getModel() != null;
    }

    @Override
    public void perform(@NotNull ActionEvent event) {
        Model model = event.getModel();
        // isApplicable is a separate call, so a missing model is also handled here, by doing
        // nothing.
        if (model == null) {
            return;
        }
        startClean(model, this.context, this.host.getRefreshSink(), this.host.getUiContext());
    }
}
