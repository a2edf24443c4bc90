/*
 * A checkable command that toggles the pull-from-all-remotes setting of the current repository. It
 * registers itself with the host as a listener, and contextChanged enables it only when the model
 * has git settings, mirroring the stored flag in the check mark. execute submits a
 * PullAfterFetchTask, which negates the value it gets before saving, so the stored flag ends up
 * matching the new check mark.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PullAllRemotesAction extends Command implements ContextListener {
	private final ActionHost host;

	public PullAllRemotesAction(@NotNull ActionHost host) {
		this.host = host;
		setTitle("Pull from all remotes");
		setCheckable(true);
		host.addListener(this);
	}

	@Override
	public void contextChanged() {
		RepositoryViewState context = this.host.getState().context;
		Model model = context != null ? context.getModel() : null;
		RepositoryGitSettings branch = model != null ? model.getBranchConfig() : null;
		setEnabled(branch != null);
		setSelected(branch != null && branch.isEnabled(ConfigKey.PULL_ALL_REMOTES));
	}

	@Override
	protected void execute() {
		ActionState state = this.host.getState();
		RepositoryViewState context = state.context;
		ActionContext actionContext = state.actionContext;
		if (context != null && actionContext != null) {
			Model model = context.getModel();
			RepositoryGitSettings branch = model.getBranchConfig();
			if (branch == null) {
				return;
			}
			// the check mark is already flipped; the task takes the state before the click
			boolean autoUpdate = !isSelected();
			actionContext.getExecutor().submit(new PullAfterFetchTask(this, model, branch, autoUpdate));
		}
	}
}
