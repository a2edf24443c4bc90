/*
 * Applies the provider chosen in the dialog. It first hands the current provider, the selection
 * (which may be null) and the controller's repository to CommitLinker.linkSelection. Then, only
 * for a non-null selection whose applySelection returns true, it invalidates and redraws the
 * controller's view.
 */
package norterex;

class ProviderChangeTask extends BackgroundTask {
    final ProviderSelectionDialog dialog;
    final ServiceContext repository;
    final ProviderSelection state;
    final AbstractProviderController controller;

    ProviderChangeTask(AbstractProviderController provider, ProviderSelectionDialog dialog, ServiceContext repository, ProviderSelection state) {
        super();
        this.controller = provider;
        this.dialog = dialog;
        this.repository = repository;
        this.state = state;
    }

    @Override
    protected void execute() {
        ProviderSite selected = this.dialog.getSelectedProvider();
        CommitLinker.linkSelection(this.repository.getProvider(), selected, this.controller.repository);
        if (selected != null && CommitLinker.applySelection(selected, this.state, this.controller.repository)) {
            this.controller.invalidateView();
            this.controller.updateView();
        }
    }
}
