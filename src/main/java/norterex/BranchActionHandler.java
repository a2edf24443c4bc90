/*
 * Adds a note to the single selected commit through AddNoteAction, using the host's executor and
 * the app services.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * The action is enabled and shown only when the model is writable and the selected commit has an
 * id.
 */
public class BranchActionHandler extends ModelWatcher<ModelView> {

    @NotNull
    private final RepositoryActionHost host;
    @NotNull
    private final AppContext services;

    public BranchActionHandler(@NotNull RepositoryActionHost host, @NotNull AppContext services, @NotNull ModelView modelView) {
        super(modelView);
        this.host = host;
        this.services = services;
        refreshFromModel();
    }

    @Override
    protected void performAction(@NotNull ModelView modelView) {
        // These checks rely on isEnabled having passed; if performAction runs without a model or a
        // selected commit, checkNotNull is reached with null.
        Model model = Assertions.checkNotNull(modelView.getModel(false));
        CommitChange commit = Assertions.checkNotNull(modelView.getSelectedCommit());
        new AddNoteAction(host.getExecutor(), services).addNote(commit, model);
    }

    @Override
    protected boolean isEnabled(@NotNull ModelView modelView) {
        Model model = modelView.getModel(false);
        CommitChange commit = modelView.getSelectedCommit();
        return model != null && model.getCapabilities().isWritable(false) && commit != null && commit.getCommitId() != null;
    }

    @Override
    protected boolean isVisible(@NotNull ModelView modelView) {
        // Visibility and enablement are the same test, so the item is hidden rather than greyed
        // out when no note can be added.
        return this.isEnabled(modelView);
    }
}
