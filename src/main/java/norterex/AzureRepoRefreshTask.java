/*
 * Refreshes Azure DevOps pull requests and their comments into an AzureDevOpsData cache. execute
 * runs in three phases. First it builds an API for each site to collect usable repositories and
 * their URLs. Second, for each repository it reads the incoming and outgoing pull requests, merges
 * them by direction and updates the cache selection. Third, when the comment page limit is at
 * least 1, it reads comments for pull requests already in the cache. The static readPullRequests
 * is shared with AzureProjectRefreshTask. Errors build up in a message stored on the cache; only
 * the first one raises a dialog, and only on a full refresh.
 */
package norterex;

import com.miratra.q.core.prop.SettingsProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AzureRepoRefreshTask extends AbstractPullRequestUpdater {

	private static final Logger LOG = Loggers.get("norterex.azure.log.refresh");
	/**
	 * Both limits are read through getValue at each use, so a changed setting applies to the next
	 * fetch.
	 */
	private static final SettingsProvider PULL_REQUEST_PAGE_LIMIT = new PullRequestPageLimitProp();
	private static final SettingsProvider COMMENT_PAGE_LIMIT = new PullRequestCommentPageLimitProp();

	private final AzureDevOpsData cache;
	/**
	 * Null means no filter; it is applied only when choosing pull requests for comment reading.
	 */
	private final Set repositoryFilter;
	private final ClientEnvironmentFactory factory;
	private final AppServices services;
	private final UiContext uiContext;
	private final boolean fullRefresh;
	private boolean showErrorDialog;

	@NotNull
	public static SiteResult readPullRequests(AzureRepositoryApi api, @Nullable PullRequestsReadListener listener) throws IOException {
		AzureRepoId repoId = api.getRepoId();
		SiteResult result = api.fetchPullRequests(PULL_REQUEST_PAGE_LIMIT.getValue(), (items) -> {
			if (listener != null) {
				listener.notifyPullRequestsRead(wrapPullRequests(repoId, items));
			}
		});
		return new SiteResult(wrapPullRequests(repoId, result.getItems()), result.isEnabled());
	}

	public AzureRepoRefreshTask(@NotNull AzureDevOpsData cache, boolean fullRefresh, @Nullable Set repositoryFilter, @NotNull ClientEnvironmentFactory factory, @NotNull PullRequestRefresher refresher, @NotNull AppServices services, @NotNull UiContext uiContext){
		super(cache, refresher);

		this.cache = cache;
		this.fullRefresh = fullRefresh;
		this.showErrorDialog = fullRefresh;
		this.repositoryFilter = repositoryFilter;
		this.factory = factory;
		this.services = services;
		this.uiContext = uiContext;
	}

	@Override
	public void execute(@NotNull ProgressReporter progress, @NotNull CancelToken cancelToken) throws RequestCancelledException {
		ServiceContext context = cache.getContext();
		ObjectIdFactory idFactory = context.getIdFactory();

		Set repositories;
		Set refs;
		// Both sets are read under the cache lock so they form one consistent snapshot.
		synchronized(cache) {
			repositories = cache.getPullRequestSet();
			refs = cache.getRefs();
		}

		// Clears the previous run's error text; handleError rebuilds it from this run's failures.
		cache.setMessage(null);

		List currentRepositories = new ArrayList();
		List currentRepositoryRefs = new ArrayList();
		Map repositoryUrls = new HashMap();
		StringBuilder errorMessages = new StringBuilder();
		ProviderSelection providerResolution = CommitLinker.computeResolution(context, services, null);
		if (!providerResolution.isProviderOfType(AzureProvider.class)) {
			return;
		}

		for (ProviderSiteInfo site : providerResolution.getNonBugtraqSiteInfos()) {
			LOG.debug("Creating RepositoryAPI for " + site.getSiteContext().getRepoId());
			RepositoryRef repositoryRef = site.getSiteContext();

			try {
				// This first pass checks that an API can be built and records the repository URL
				// (apiPair.second); a repository that fails here is left out of every later phase.
				ApiPair apiPair = ApiFactory.createApi(fullRefresh, services, repositoryRef, idFactory, uiContext);
				currentRepositories.add((AzureRepoId) repositoryRef.getRepoId());
				currentRepositoryRefs.add(repositoryRef);
				repositoryUrls.put((AzureRepoId) repositoryRef.getRepoId(), (String) apiPair.second);
			} catch (CancelledException e) {
				LOG.debug(" ... cancelled");
				return;
			} catch (GitException | IOException e) {
				if (!handleError(e, errorMessages, cache, providerResolution)) {
					LOG.debug(" ... " + e.getMessage());
					return;
				}
			}
		}

		Database newPullRequests = Database.create();
		Database existingComments = Database.create();
		Database newComments = Database.create();
		syncExistingItems(currentRepositories, repositories, refs, newPullRequests, existingComments, newComments, LOG);

		CommandEnvironment clientEnvironment = new CommandEnvironment(services.getGitContext(), false, uiContext);

		try{
			for (RepositoryRef repositoryRef : (List<RepositoryRef>) currentRepositoryRefs) {
				AzureRepoId repositoryId = (AzureRepoId)repositoryRef.getRepoId();
				LOG.info("Refreshing repository \'" + repositoryId + "\'.");
				// Drops this repository's previously held entries before it is read again; the
				// catch below drops them again if reading fails.
				newPullRequests.remove(repositoryId);
				newComments.remove(repositoryId);
				try {
					AzureRepositoryApi api = ApiFactory.createApi(fullRefresh, services, repositoryRef, idFactory, uiContext).api;

					progress.setText("Reading repository info from \'" + repositoryId.getDisplayName() + "\'.");
					RepoHandle parentHandle = api.readRepositoryInfo();
					RequestCancelledException.checkCancelled(cancelToken);

					newPullRequests.remove(repositoryId);
					progress.setText("Reading incoming pull requests from \'" + repositoryId.getDisplayName() + "\'.");
					SiteResult siteResult = readPullRequests(api, null);
					// Incoming and outgoing entries are stored under the same repository key;
					// mergeByDirection combines them using fn.
					newPullRequests.add(repositoryId, siteResult.getItems());
					RequestCancelledException.checkCancelled(cancelToken);

					progress.setText("Reading outgoing pull requests from \'" + repositoryId.getDisplayName() + "\'.");
					SiteResult outgoingResult = readOutgoingPullRequests(parentHandle, api);
					newPullRequests.add(repositoryId, outgoingResult.getItems());
					RequestCancelledException.checkCancelled(cancelToken);

					// fn rebuilds an entry with the same repository and pull request under the
					// direction passed to it.
					BiFunction fn = (BiFunction<PullRequestEntry, PullRequestDirection, PullRequestEntry>) (entry, direction) -> {
						return PullRequestEntry.create(entry.getRepoId(), direction, entry.getPullRequest());
					};
					Collection pullRequestEntries = mergeByDirection(newPullRequests, currentRepositories, fn);
					// The cache is updated after every repository, so the selection grows as each
					// one completes; it counts as enabled if either the incoming or the outgoing
					// read reported enabled.
					cache.updateSelection((Set) pullRequestEntries, siteResult.isEnabled() || outgoingResult.isEnabled(), factory);
					RequestCancelledException.checkCancelled(cancelToken);
				} catch (AzureHttpException | CancelledException e) {
					LOG.error(e.getMessage(), e);
					return;
				} catch (IOException | GitException e) {
					newPullRequests.remove(repositoryId);
					newComments.remove(repositoryId);
					if (!handleError(e, errorMessages, cache, providerResolution)) {
						return;
					}
				}
			}
		} finally {
			finish();
		}

		// Cancellation checkpoint between the pull-request phase and the comment phase.
		RequestCancelledException.checkCancelled(cancelToken);

		try {
			int pageLimit = COMMENT_PAGE_LIMIT.getValue();
			boolean copyUnselectedComments = false;
			Map existingPullRequestEntries = cache.getEntries();
			// A limit of 0 skips comment reading, but the cache is still updated with newComments
			// below.
			if (pageLimit >= 1) {
				Database selectedComments = Database.createLinked();
				Map selectedCommits = new HashMap();

				// Comments are read only for pull requests that already have an entry in the
				// cache.
				for (ObjectId prId : (Set<ObjectId>) existingPullRequestEntries.keySet()) {
					PullRequestSummary entry = (PullRequestSummary)existingPullRequestEntries.get(prId);
					PullRequestEntry pullRequestEntry = (PullRequestEntry) AzureDevOpsHost.findPullRequest(cache, entry.getRef());
					// A cached entry with no matching pull request on the server is logged and
					// skipped.
					if (pullRequestEntry == null) {
						LOG.warn("Pull request \'" + entry.getTag() + "\' present locally, but not on the Azure DevOps server.");
					} else {
						AzureRepoId repositoryId = pullRequestEntry.getRepoId();
						if (repositoryFilter == null || repositoryFilter.contains(repositoryId)) {
							AzurePullRequest pullRequest = pullRequestEntry.getPullRequest();
							selectedComments.add(repositoryId, pullRequest);
							// The entry's description is stored here and later passed to
							// readComments as an ObjectId.
							selectedCommits.put(pullRequest, entry.getDescription());
						}
					}
				}

				for (RepositoryRef repositoryRef : (List<RepositoryRef>) currentRepositoryRefs) {
					AzureRepoId repositoryId = (AzureRepoId)repositoryRef.getRepoId();
					Set selectedPullRequests = selectedComments.get(repositoryId);
					// A repository with no selected pull requests gets no API call.
					if (selectedPullRequests.isEmpty()) {
						continue;
					}

					try {
						// This overload takes the context and the repository id; the pair supplies
						// the API first and a URL second, which replaces the URL from the first
						// phase.
						ApiPair apiPair = ApiFactory.createApi(fullRefresh, services, context, repositoryId, uiContext);
						AzureRepositoryApi api = (AzureRepositoryApi) apiPair.first;
						repositoryUrls.put(repositoryId, (String) apiPair.second);

						for (AzurePullRequest selectedPr : (Set<AzurePullRequest>) selectedPullRequests) {
							progress.setText("Reading pull request comments for #" + selectedPr.getNumber() + " from \'" + repositoryId.getDisplayName() + "\'.");
							CommentBundle commentBundle = api.readComments(selectedPr, (ObjectId) selectedCommits.get(selectedPr), pageLimit);
							// OR-accumulated: once any bundle reports true, unselected comments
							// are copied for the rest of the run.
							copyUnselectedComments |= Assertions.checkNotNull((Boolean) commentBundle.third);
							// The first and second lists of the bundle are both stored as comments
							// of this repository.
							newComments.add(repositoryId, new ArrayList((Collection) Assertions.checkNotNull((List) commentBundle.first)));
							newComments.add(repositoryId, new ArrayList((Collection) Assertions.checkNotNull((List) commentBundle.second)));
						}

						// Freshly read comments override cached ones with the same id; the cache
						// is updated after each repository.
						Collection items = mergeComments(newComments, existingComments);
						cache.updateRepositories(items, repositoryUrls, true, copyUnselectedComments || cache.hasPendingChanges(), clientEnvironment);
					} catch (GitException | IOException e) {
						if (!handleError(e, errorMessages, cache, providerResolution)) {
							return;
						}
					}
				}
			}

			// Merging with an empty database yields just newComments; this final update uses the
			// cache's own include-all setting.
			Collection items = mergeComments(newComments, Database.create());
			cache.updateRepositories(items, repositoryUrls, cache.isIncludeAll(), cache.hasPendingChanges(), clientEnvironment);
		} catch (AzureHttpException e) {
			LOG.error(e.getMessage(), e);
		} catch (GitException e) {
			if (!handleError(e, errorMessages, cache, providerResolution)) {
				return;
			}
		} finally {
			finish();
		}
	}

	/**
	 * Appends each message and a newline, so two failures leave "A\nB\n" as the cache message. It
	 * returns true, so callers carry on with the next repository.
	 */
	private boolean handleError(Exception e, StringBuilder errorMessages, AzureDevOpsData cache, @NotNull ProviderSelection providerResolution) {
		LOG.error(e.getMessage(), e);

		errorMessages.append(e.getMessage());
		errorMessages.append("\n");
		cache.setMessage(errorMessages.toString());

		if (showErrorDialog) {
			Dialogs.showError("sgAzureRefreshFailed", "Azure DevOps", "Refresh failed.", HostingProviderOperation.buildErrorMessage("Azure DevOps", e, HostingType.azure, providerResolution),
					false, uiContext, new ArgumentItem[]{ArgumentItem.dialogFutherInformation});
			showErrorDialog = false;
		}

		return true;
	}

	private static List wrapPullRequests(AzureRepoId repoId, List items) {
		List pullRequests = new ArrayList();
		Iterator iter = items.iterator();

		while(iter.hasNext()) {
			AzurePullRequest pullRequest = (AzurePullRequest)iter.next();
			// The direction is inout when the pull request's own repository is repoId, and in
			// otherwise.
			pullRequests.add((PullRequestEntry.create(repoId, Objects.equals(pullRequest.getRepositoryInfo().getRepoId(), repoId) ? PullRequestDirection.inout : PullRequestDirection.in, pullRequest)));
		}

		return pullRequests;
	}

	// Comments of the preferred database win; unpreferred ones are only added if no comment with the same id is present.
	@NotNull
	private static Collection mergeComments(@NotNull Database preferred, @NotNull Database unpreferred) {
		Set excluded = new HashSet();
		Set merged = new HashSet();

		for(Iterator iter = preferred.keySet().iterator(); iter.hasNext(); ) {
			AzureRepoId repoId = (AzureRepoId)iter.next();

			for (PullRequestComment pullRequestComment : (Set<PullRequestComment>) preferred.get(repoId)) {
				merged.add(pullRequestComment);
				excluded.add(pullRequestComment.getId());
			}
		}

		// For example, if preferred holds a comment with id 7 and unpreferred holds ids 7 and 9,
		// the result holds preferred's 7 and unpreferred's 9.
		for(Iterator iter = unpreferred.keySet().iterator(); iter.hasNext(); ) {
			AzureRepoId repoId = (AzureRepoId)iter.next();

			for (PullRequestComment pullRequestComment : (Set<PullRequestComment>) unpreferred.get(repoId)) {
				if (!excluded.contains(pullRequestComment.getId())) {
					merged.add(pullRequestComment);
				}
			}
		}

		return merged;
	}

	private static SiteResult readOutgoingPullRequests(RepoHandle repoHandle, AzureRepositoryApi targetHost) {
		// The fallback repository is the target for outgoing pull requests; with none, or with no
		// API for it, the result is empty and disabled.
		AzureRepoId parentRepoId = repoHandle.getFallbackRepo();
		if (parentRepoId == null) {
			return new SiteResult(Collections.emptyList(), false);
		} else {
			AzureRepositoryApi targetApi = targetHost.forRepository(parentRepoId);
			if (targetApi == null) {
				return new SiteResult(Collections.emptyList(), false);
			} else {
				List outgoingPullRequests = new ArrayList();

				SiteResult result;
				try {
					result = targetApi.fetchPullRequests(PULL_REQUEST_PAGE_LIMIT.getValue(), null);
				} catch (IOException e) {
					LOG.warn("Could not read outgoing pull requests to parent \'" + parentRepoId + "\': " + e.getMessage());
					return new SiteResult(Collections.emptyList(), false);
				}

				Iterator iter = result.getItems().iterator();

				while(iter.hasNext()) {
					AzurePullRequest remotePullRequest = (AzurePullRequest)iter.next();
					// Keeps only pull requests whose source is this repository and tags them out
					// under targetHost's repository id.
					if (Objects.equals(repoHandle.getRepo(), remotePullRequest.getRepositoryInfo().getRepoId())) {
						outgoingPullRequests.add(PullRequestEntry.create(targetHost.getRepoId(), PullRequestDirection.out, remotePullRequest));
					}
				}

				return new SiteResult(outgoingPullRequests, result.isEnabled());
			}
		}
	}
}
