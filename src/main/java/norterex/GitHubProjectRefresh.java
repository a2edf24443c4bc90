/*
 * Refreshes the incoming pull requests of each GitHub repository in the current provider selection
 * and hands them to a ProviderController as markers on the UI thread. execute walks the site
 * infos, skips repositories outside the optional filter, builds a pull request service per
 * repository and fetches through it, posting a snapshot of everything gathered so far after each
 * repository. Failures go through reportFailure, which logs them, may show a dialog and decides
 * whether the loop goes on.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitHubProjectRefresh implements HostingProviderOperation {
	private static final Logger LOG = Logging.get("norterex.github.project.refresh");

	private final ServiceContext serviceContext;
	private final Set<RepoSettings> repositoryFilter;
	private final AppServices services;
	private final UiContext window;
	private final ProviderController callback;
	private final boolean fullRefresh;
	/**
	 * Starts as fullRefresh and is cleared once a failure dialog is shown, so later failures in
	 * this run are only logged.
	 */
	private boolean failureDialogPending;

	public GitHubProjectRefresh(@NotNull ServiceContext serviceContext, @NotNull ProviderController callback, boolean fullRefresh, @Nullable Set<RepoSettings> repositoryFilter, @NotNull AppServices services, @NotNull UiContext window) {
		this.serviceContext = serviceContext;
		this.fullRefresh = fullRefresh;
		failureDialogPending = fullRefresh;
		this.repositoryFilter = repositoryFilter;
		this.services = services;
		this.window = window;
		this.callback = callback;
	}

	@Override
	public void execute(@NotNull ProgressReporter progress, @NotNull CancelToken cancelToken) throws RequestCancelledException {
		ProviderSelection selection = CommitLinker.computeResolution(serviceContext, services, null);
		// A selection that is not GitHub clears the markers instead of fetching anything.
		if (!selection.isProviderOfType(GitHubConfig.class)) {
			UiThread.invokeLater(() -> callback.setMarkers(serviceContext, null, false, null, null), callback);
			return;
		}
		Set<PullRequestItem> pullRequests = new HashSet<>();
		for (ProviderSiteInfo info : selection.getNonBugtraqSiteInfos()) {
			final RepositoryRef repositoryRef = info.getSiteContext();
			final RepoSettings repo = repositoryRef.getRepo();

			if (!isSelected(repo)) {
				LOG.debug("Skipping refreshing of '" + repo + "'.");
				continue;
			}

			LOG.info("Refreshing repository '" + repo + "'.");

			try {
				final CommentBundle commentBundle = AbstractGitHubAction.buildAction(
						fullRefresh,
						repositoryRef,
						services,
						serviceContext.getIdFactory(),
						services.getClock(),
						window);

				final GitHubPullRequestService pullRequestService = NullChecks.notNull(commentBundle.service);

				RequestCancelledException.checkCancelled(cancelToken);

				progress.setText("Reading incoming pull requests from '" + repo.getName() + "'.");
				final SiteResult result = GitHubRepositoryRefresh.fetchPullRequests(pullRequestService, new GitHubPullRequestStore());
				pullRequests.addAll(result.getItems());

				final String warning = GitHubRepositoryRefresh.getTokenSecurityWarning(Collections.singleton(commentBundle.credentials));
				// pullRequests keeps growing with later repositories, so the lambda gets a copy
				// fixed at this point.
				final Set<PullRequestItem> pullRequestsSnapshot = new HashSet<>(pullRequests);

				UiThread.invokeLater(
						() -> callback.setMarkers(serviceContext, pullRequestsSnapshot, result.isEnabled(), null, warning),
						callback);
			}
			catch (AzureHttpException | CancelledException ignored) {
				return;
			}
			catch (IOException | GitException e) {
				// reportFailure returns false only for SSL errors, which stop the loop; other I/O
				// and Git errors move on to the next repository.
				if (!reportFailure(e, selection))
					return;
			}
		}
	}

	private boolean isSelected(RepoSettings repo) {
		return repositoryFilter == null ||
				repositoryFilter.contains(repo);
	}

	private boolean reportFailure(Exception e, ProviderSelection selection) {
		LOG.error(e.getMessage(), e);
		// SSL failures show the dialog directly on the calling thread with the provider error
		// message, and end the refresh.
		if (e instanceof SSLException) {
			if (failureDialogPending) {
				Dialogs.showMessage(
						"sgGithubProjectRefreshFailedSsl",
						"GitHub",
						"Refresh failed.",
						HostingProviderOperation.buildErrorMessage("GitHub", e, HostingType.github, selection),
						false,
						window);
				failureDialogPending = false;
			}
			return false;
		}
		// Other failures show the raw exception message and clear the markers, both on the UI
		// thread.
		UiThread.invokeLater(() -> {
			if (failureDialogPending) {
				Dialogs.showMessage(
						"sgGithubProjectRefreshFailedOther",
						"GitHub",
						"Refresh failed.",
						e.getMessage(),
						false,
						window,
						ArgumentItem.dialogFutherInformation);
				failureDialogPending = false;
			}
			callback.setMarkers(serviceContext, null, false, null, null);
		}, callback);
		return true;
	}
}
