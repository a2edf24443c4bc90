/*
 * Action that queues a FetchPullRequestTask on the context's runner for the selected pull
 * request's anchor. It is enabled for every pull request.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Action to download a pull request.
 */
public class FetchPullRequestAction extends PullRequestActionBase {
	public FetchPullRequestAction(ActionHost context) {
		super(context, false);
	}

	@Override
	protected boolean isEnabled(@NotNull GitHubPullRequest pr) {
		return true;
	}

	@Override
	protected void execute(@NotNull GitHubPullRequest pr, RepositoryViewState context, @NotNull ActionContext ctx) {
		Model model = context.getModel();

		// The provider comes from the pull request's own hosting type, so the fetch goes to the
		// host that reported the request.
		FetchPullRequestTask task = new FetchPullRequestTask(model, pr.getAnchor(), HostingType.providerOf(pr.getHostingType()));
		ctx.getRunner().run(task, new TaskOptions("Fetch Pull Request"));
	}
}
