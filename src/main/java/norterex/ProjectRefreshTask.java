/*
 * Loads only the pull request lists, without activities or comments, for a project's Bitbucket
 * Server repositories and publishes them as markers through the result sink on the UI thread. Pull
 * requests passed to ProjectRefreshCallback during loading go out as they arrive; after each
 * repository the accumulated set is copied and published, so the UI sees a growing snapshot. A
 * provider other than Bitbucket Server, or a failure, publishes null markers. A failure dialog
 * appears at most once, and only for a forced refresh.
 */
package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

class ProjectRefreshTask implements HostingProviderOperation {

	private static final Logger log = LoggerFactory.getLogger("norterex.stash.project.refresh");

	/**
	 * Package-private because ProjectRefreshCallback reads it.
	 */
	final ServiceContext project;
	private final Set repositoryFilter;
	private final AppServices serverSettings;
	private final UiContext uiContext;
	/**
	 * Package-private because ProjectRefreshCallback publishes batches through it.
	 */
	final ProviderController resultSink;
	private final boolean forceRefresh;

	/**
	 * Read and cleared inside the runnable that handleFailure posts to the UI thread.
	 */
	private boolean failureDialogPending;

	public ProjectRefreshTask(
			@org.jetbrains.annotations.NotNull ServiceContext project,
			@org.jetbrains.annotations.NotNull ProviderController pullRequestMarkers,
			boolean forceRefresh,
			@Nullable Set repositoryFilter,
			@org.jetbrains.annotations.NotNull AppServices serverSettings,
			@org.jetbrains.annotations.NotNull UiContext uiContext) {
		this.project = project;
		this.forceRefresh = forceRefresh;
		this.failureDialogPending = forceRefresh;

		this.repositoryFilter = repositoryFilter;
		this.serverSettings = serverSettings;
		this.uiContext = uiContext;
		this.resultSink = pullRequestMarkers;
	}

	@Override
	public void execute(@org.jetbrains.annotations.NotNull final ProgressReporter progressReporter, @org.jetbrains.annotations.NotNull CancelToken cancelToken) throws RequestCancelledException {
		final ProviderSelection resolution = CommitLinker.computeResolution(project, serverSettings, null);
		if (!resolution.isProviderOfType(BitbucketServerEntry.class)) {
			// Publishes null markers so the UI drops any markers when the provider is not
			// Bitbucket Server.
			UiThread.runOnUi(
					() -> resultSink.setMarkers(project, null, false, null, null),
					resultSink);

			return;
		}

		final Set repositories = new HashSet();
		for (ProviderSiteInfo providerSiteInfo : resolution.getNonBugtraqSiteInfos()) {
			final RepositoryRef gitHubRepositoryRef = providerSiteInfo.getSiteContext();

			final BitbucketServerRepoId repositoryRef = (BitbucketServerRepoId) gitHubRepositoryRef.getRepository();

			if (!isIncluded(repositoryRef)) {
				log.debug("Skipping refreshing of '" + repositoryRef + "'.");
				continue;
			}

			log.info("Refreshing repository '" + repositoryRef + "'.");

			try {
				final ApiPair apiPair = BitbucketApiFactory.create(forceRefresh, serverSettings, gitHubRepositoryRef, project.getIdFactory(), uiContext);
				final BitbucketPullRequestApi pullRequestApi = (BitbucketPullRequestApi) apiPair.first;

				RequestCancelledException.checkCancelled(cancelToken);

				progressReporter.setText("Reading incoming pull requests from '" + repositoryRef.getDisplayName() + "'.");

				final SiteResult siteResult = BitbucketPullRequestRefresh.loadPullRequests(pullRequestApi, new ProjectRefreshCallback(this));
				repositories.addAll(siteResult.getItems());
				// The copy is taken because the runnable executes later on the UI thread while
				// repositories keeps growing.
				final Set repositoriesSnapshot = new HashSet(repositories);

				UiThread.runOnUi(
						() -> resultSink.setMarkers(project, repositoriesSnapshot, siteResult.isEnabled(), null, null),
						resultSink);
			} catch (AzureHttpException | CancelledException e) {
				return;
			} catch (IOException | GitException e) {
				if (!handleFailure(e, resolution)) {
					return;
				}
			}
		}
	}

	private boolean isIncluded(final BitbucketServerRepoId repositoryRef) {
		// A null filter includes every repository.
		return repositoryFilter == null || repositoryFilter.contains(repositoryRef);
	}

	/**
	 * Logs at once, then on the UI thread shows the first dialog for a forced refresh and resets
	 * the markers to null. Returns true on every path, so the loop continues.
	 */
	private boolean handleFailure(final Exception e, final ProviderSelection resolution) {
		log.error(e.getMessage(), e);

		UiThread.runOnUi(() -> {
			if (failureDialogPending) {
				Dialogs.show(
						"sgStashaRefreshFailed",
						"Bitbucket Server",
						"Refresh failed.",
						HostingProviderOperation.buildErrorMessage("Bitbucket Server", e, HostingType.stasha, resolution),
						false,
						uiContext);

				failureDialogPending = false;
			}

			resultSink.setMarkers(project, null, false, null, null);
		}, resultSink);

		return true;
	}
}
