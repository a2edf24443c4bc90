/*
 * Keeps a model-bound action enabled only while a current model exists and the branch source
 * applies to it, and hands the view's branch to that source when run.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ActiveBranchWatcher extends ModelWatcher<ModelView> {

    private final BranchSource branchSource;

    public ActiveBranchWatcher(@NotNull ModelView modelView, BranchSource branchSource) {
        super(modelView);
        this.branchSource = branchSource;
        // Change notifications from the branch source are passed to UiThread.invokeLater rather
        // than calling refresh directly; branchSource is assigned first because isEnabled reads it
        // during the initial refreshFromModel.
        branchSource.addChangeListener(source -> {
            UiThread.invokeLater(() -> {
                refresh();
            });
        });
        refreshFromModel();
        refresh();
    }

    @Override
    protected boolean isEnabled(@NotNull ModelView modelView) {
        Model model = modelView.getCurrentModel();
        return model != null && branchSource.isApplicable(model);
    }

    @Override
    protected void performAction(@NotNull ModelView modelView) {
        branchSource.select(modelView.getBranch());
    }
}
