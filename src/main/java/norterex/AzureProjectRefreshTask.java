/*
 * Refreshes the pull-request markers for a project whose hosting provider resolves to Azure
 * DevOps, and reports them to a ProviderController on the UI thread. execute resolves the
 * provider; if it is not Azure, it clears the markers and returns. Otherwise it walks the
 * non-bugtraq sites and skips repositories outside the allowed set. For each remaining repository
 * it streams partial pages to the callback and then publishes the set gathered from all
 * repositories so far. showErrorDialog starts equal to fullRefresh and is cleared after the first
 * dialog, so one instance shows at most one error dialog.
 */
package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AzureProjectRefreshTask implements HostingProviderOperation {

	private static final Logger LOG = Loggers.get("norterex.azure.project.refresh");
	private final ServiceContext project;
	/**
	 * A null set means every repository is refreshed; otherwise only repository ids contained in
	 * it are refreshed (see isRepositoryAllowed).
	 */
	private final Set allowedRepositories;
	private final AppServices serverContext;
	private final UiContext uiContext;
	private final ProviderController callback;
	private final boolean fullRefresh;
	/**
	 * Not final because handleError turns it off after showing the first dialog.
	 */
	private boolean showErrorDialog;

	public AzureProjectRefreshTask(@NotNull ServiceContext project, @NotNull ProviderController callback, boolean fullRefresh, @Nullable Set allowedRepositories, @NotNull AppServices serverContext, @NotNull UiContext uiContext){
		this.project = project;
		this.fullRefresh = fullRefresh;
		this.showErrorDialog = fullRefresh;
		this.allowedRepositories = allowedRepositories;
		this.serverContext = serverContext;
		this.uiContext = uiContext;
		this.callback = callback;
	}

	@Override
	public void execute(@NotNull ProgressReporter progress, @NotNull CancelToken cancelToken) throws RequestCancelledException {
		ProviderSelection providerResolution = CommitLinker.computeResolution(project, serverContext, null);
		if (!providerResolution.isProviderOfType(AzureProvider.class)) {
			UiThread.run(() -> {
				// With a non-Azure provider, markers are reset to no items with the enabled flag
				// false.
				callback.setMarkers(project, null, false, null, null);
			}, callback);
			return;
		}

		// Shared across loop iterations, so each publish also carries the items of the
		// repositories processed before.
		Set allPullRequests = new HashSet();
		Iterator iter = providerResolution.getNonBugtraqSiteInfos().iterator();

		while(iter.hasNext()) {
			ProviderSiteInfo providerSiteInfo = (ProviderSiteInfo)iter.next();
			RepositoryRef repositoryRef = providerSiteInfo.getSiteContext();
			AzureRepoId repoId = (AzureRepoId)repositoryRef.getRepoId();
			if (!this.isRepositoryAllowed(repoId)) {
				LOG.debug("Skipping refreshing of \'" + repoId + "\'.");
			} else {
				LOG.info("Refreshing repository \'" + repoId + "\'.");

				try {
					AzureRepositoryApi api = ApiFactory.createApi(fullRefresh, serverContext, repositoryRef, project.getIdFactory(), uiContext).api;
					// Cancellation is checked after the API is built and before any pull requests
					// are read; the exception propagates out of execute.
					RequestCancelledException.checkCancelled(cancelToken);
					progress.setText("Reading incoming pull requests from \'" + repoId.getDisplayName() + "\'.");
					// The listener fires per fetched batch and queues a marker update with only
					// that batch and enabled false; the full set follows below.
					SiteResult siteResult = AzureRepoRefreshTask.readPullRequests(api, (items) -> {
						UiThread.runQueued(() -> {
							this.callback.setMarkers(this.project, items, false, null, null);
						}, this.callback);
					});
					allPullRequests.addAll(siteResult.getItems());
					// Copied because the lambda may run later on the UI thread, after later
					// repositories have added more items to allPullRequests.
					Set pullRequestsSnapshot = new HashSet(allPullRequests);
					UiThread.run(() -> {
						this.callback.setMarkers(this.project, pullRequestsSnapshot, siteResult.isEnabled(), null, null);
					}, this.callback);
				} catch (AzureHttpException | CancelledException e) {
					LOG.error(e.getMessage(), e);
					return;
				} catch (IOException | GitException e) {
					// handleError returns true, so IO and Git failures move on to the next
					// repository.
					if (!handleError(e, providerResolution)) {
						return;
					}
				}
			}
		}
	}

	private boolean isRepositoryAllowed(AzureRepoId repoId) {
		return allowedRepositories == null || allowedRepositories.contains(repoId);
	}

	/**
	 * Logs the error, then on the UI thread shows the dialog once and clears the markers. A later
	 * successful repository republishes the accumulated set, including items from earlier
	 * repositories.
	 */
	private boolean handleError(Exception e, ProviderSelection providerResolution) {
		LOG.error(e.getMessage(), e);
		UiThread.run(() -> {
			if (showErrorDialog) {
				Dialogs.showError("sgAzureProjectRefreshFailed", "Azure DevOps", "Refresh failed.",
						HostingProviderOperation.buildErrorMessage("Azure DevOps", e, HostingType.azure, providerResolution),
						false, uiContext, new ArgumentItem[0]);
				showErrorDialog = false;
			}

			callback.setMarkers(project, null, false, null, null);
		}, callback);
		return true;
	}
}
