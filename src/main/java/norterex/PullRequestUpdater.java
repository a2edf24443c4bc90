/*
 * Reloads one pull request from its base repository, refreshes the head and base repositories,
 * deletes the local ref derived from the pull request and, when a message was given, posts it as a
 * thread on the pull request.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PullRequestUpdater extends AbstractGitHubAction {
	private final String message;
	private final PullRequestItem pullRequest;

	public PullRequestUpdater(
			@NotNull PullRequestItem pullRequest,
			@Nullable String message,
			@NotNull AppServices context,
			RepositoryResolver resolver) {
		super(context, resolver);

		this.message = message;
		this.pullRequest = pullRequest;
	}

	@Override
	protected void execute(
			@NotNull RepoRef channel,
			@NotNull GitHubPullRequestService pullRequestService,
			@NotNull GitHubPullRequestStore store,
			@NotNull GitRepository git,
			@NotNull CommandOutputSink out,
			@NotNull ModelNotifier notifier,
			@NotNull RefreshListener refreshListener,
			@NotNull Progress progress,
			@NotNull CancelToken cancelToken,
			@NotNull UiContext windowService) throws IOException, GitException {
		GitHubPullRequest pr = pullRequest.getPullRequest();

		TargetRef target = pullRequest.getPullRequest().getBase();
		// The service is retargeted to the base repository, and both the reload and the posted
		// message go through it.
		GitHubPullRequestService pullRequestService1 = pullRequestService.forRepository((RepoSettings)target.getRepo());
		pullRequestService1.reloadPullRequest(pr);

		RepoSettings repo = (RepoSettings)pr.getHead().getRepo();
		// The head repository may be null; it is refreshed only when present, while the base
		// repository always is.
		if(repo != null) {
			refreshListener.refresh(repo);
		}
		refreshListener.refresh(target.getRepo());


		OutputMode mode = out.getMode();

		Branch branch = PullRequestSummary.toBranch(pr);

		// Deletes the ref named by toBranch, using the output mode of the sink.
		git.createShowOperations().deleteRef(branch, mode);

		// A null message posts nothing.
		if(message != null) {
			pullRequestService1.addThread(pr, message);
		}


	}
}
