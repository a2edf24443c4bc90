/*
 * Action that closes the selected pull request. It finds the hosting platform for the view's model
 * and queues a ClosePullRequestTask on the context's runner, labelled "Close" plus the platform
 * name. It is enabled for every pull request.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Action to close a pull request.
 */
public class ClosePullRequestAction extends PullRequestActionBase {
	@NotNull
	final ProviderRegistry pullRequestStore;

	/**
	 * Constructs an action.
	 *
	 * @param context the dialog/frame context hosting the action
	 */
	public ClosePullRequestAction(ActionHost context, @NotNull ProviderRegistry pullRequestStore, boolean includeEdit) {
		super(context, includeEdit);
		this.pullRequestStore = pullRequestStore;
	}

	@Override
	protected boolean isEnabled(@NotNull GitHubPullRequest pr) {
		return true;
	}

	@Override
	protected void execute(@NotNull GitHubPullRequest pr, RepositoryViewState context, @NotNull ActionContext ctx) {
		Model model = context.getModel();

		Provider platform = pullRequestStore.findPlatform(model);
		// The model is passed twice: once as the task's repository reference and once as the
		// repository used to look up the provider session.
		ctx.getRunner().run(new ClosePullRequestTask(pullRequestStore, model, model, pr.getAnchor()),
				new TaskOptions("Close " + platform.getName()));
	}
}
