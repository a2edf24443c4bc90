/*
 * Refreshes pull requests and their comments for the GitHub repositories of the provider selection
 * and stores them in a shared RefreshCache. execute runs three passes: it builds a service per
 * site to collect repositories, locations and logins; it fetches incoming and outgoing pull
 * requests per selected repository into an in-memory Database and stores the merged set after each
 * one; and, when comment pages are enabled, it fetches comments for the cached pull requests and
 * merges them with older ones. Errors build up into one message kept on the cache.
 */
package norterex;

import com.miratra.q.core.prop.SettingsProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitHubRepositoryRefresh extends AbstractPullRequestUpdater {
	private static final Logger LOG = Logging.get("norterex.github.log.refresh");

	/**
	 * Read on every pull request fetch, both incoming and outgoing, so a changed value applies on
	 * the next refresh.
	 */
	public static final SettingsProvider pullRequestPageLimit = new GitHubPullRequestPageLimit();

	private static final SettingsProvider pullRequestCommentPageLimit = new GitHubPullRequestCommentPageLimit();
	private static final SettingsProvider commitCommentPageLimit = new GitHubCommitCommentPageLimit();

	// Outgoing queries which answered 404 and are not asked again.
	private static final Set<ApiPair> notFoundRepositories = new HashSet<>();

	/**
	 * True for a limit of one page or more; the default 0 gives false.
	 */
	public static boolean isCommitCommentsEnabled() {
		return commitCommentPageLimit.getValue() >= 1;
	}

	/**
	 * Fetches up to pullRequestPageLimit pages for the service's repository, wraps each pull
	 * request via toPullRequestItems and passes the store's enabled flag through unchanged.
	 */
	@NotNull
	public static SiteResult fetchPullRequests(GitHubPullRequestService pullRequestService, GitHubPullRequestStore store) throws IOException {
		RepoSettings repo = pullRequestService.getRepository();
		SiteResult result = store.fetchMatchingPullRequests(
				null,
				false,
				pullRequestPageLimit.getValue(),
				pullRequestService);
		return new SiteResult(toPullRequestItems(repo, result.getItems()), result.isEnabled());
	}

	@Nullable
	public static String getTokenSecurityWarning(@NotNull Set<GitHubCredentials> credentialsSet) {
		for (final GitHubCredentials credentials : credentialsSet) {
			final String token = credentials.getToken();
			if (token != null &&
					!token.startsWith("ghp_") &&
					!token.startsWith("gho_") &&
					!token.startsWith("ghu_") &&
					!token.startsWith("ghs_") &&
					!token.startsWith("ghr_")) {
				return
						"Improve your GitHub access token security!\n" +
						"\n" +
						"Go to Preferences, Hosting Providers and re-create your access token.";
			}
		}
		// All tokens (if any) are already more secure.
		return null;
	}

	private final RefreshCache cache;
	private final Set<RepoSettings> repositoryFilter;
	private final PrioritizedEnvironmentFactory environmentFactory;
	private final AppServices services;
	private final UiContext uiContext;
	private final boolean fullRefresh;

	/**
	 * Starts as fullRefresh; reportFailure clears it after the first dialog, so one refresh shows
	 * at most one dialog.
	 */
	private boolean failureDialogPending;

	public GitHubRepositoryRefresh(@NotNull RefreshCache cache, boolean fullRefresh, @Nullable Set<RepoSettings> repositoryFilter, @NotNull PrioritizedEnvironmentFactory environmentFactory, @NotNull PullRequestRefresher refresher, @NotNull AppServices services, @NotNull UiContext uiContext) {
		super(cache, refresher);

		this.cache = cache;
		this.fullRefresh = fullRefresh;
		failureDialogPending = fullRefresh;
		this.repositoryFilter = repositoryFilter;
		this.environmentFactory = environmentFactory;
		this.services = services;
		this.uiContext = uiContext;
	}

	@Override
	public void execute(@NotNull ProgressReporter progress, @NotNull CancelToken cancelToken) throws RequestCancelledException {
		final ServiceContext serviceContext = cache.getContext();
		final ObjectIdFactory factory = serviceContext.getIdFactory();
		Set<RepoSettings> afterKnownRepositories;
		Set<RepoSettings> afterRemovedRepositories;
		// Both sets are read while holding the cache's monitor, so they come from the same moment.
		synchronized (cache) {
			afterKnownRepositories = cache.getKnownRepositories();
			afterRemovedRepositories = cache.getRemovedRepositories();
		}
		// Clears the previous run's error before anything can fail; reportFailure rebuilds it from
		// this run's failures only.
		cache.setError(null);

		final StringBuilder failureMessage = new StringBuilder();
		final List<RepoSettings> repositories = new ArrayList<>();
		final List<RepositoryRef> locations = new ArrayList<>();
		final Map<RepoSettings, String> logins = new HashMap<>();
		ProviderSelection selection = CommitLinker.computeResolution(serviceContext, services, null);
		if (!selection.isProviderOfType(GitHubConfig.class)) {
			return;
		}
		// First pass only records each site whose service can be built, with its repository,
		// location and login; the next passes rebuild the service per location.
		for (ProviderSiteInfo info : selection.getNonBugtraqSiteInfos()) {
			LOG.debug("Creating RepositoryAPI for " + info.getSiteContext().getRepo());
			final RepositoryRef location = info.getSiteContext();
			try {
				final CommentBundle commentBundle = AbstractGitHubAction.buildAction(
						fullRefresh,
						location,
						services,
						factory,
						services.getClock(),
						uiContext);
				final RepoSettings repo = location.getRepo();
				repositories.add(repo);
				locations.add(location);
				logins.put(repo, commentBundle.login);
			}
			catch (CancelledException e) {
				LOG.debug(" ... cancelled");
				return;
			}
			catch (GitException e) {
				// reportFailure returns true here, so a failing site is left out of repositories
				// and locations and the pass goes on.
				if (!reportFailure(e, failureMessage, cache, selection)) {
					LOG.debug(" ... " + e.getMessage());
					return;
				}
			}
		}

		// database collects pull request items per repository and pureDatabase freshly fetched
		// comments; afterDatabase is filled through syncExistingItems and serves as the older side
		// in mergeChanges.
		final Database database = Database.create();
		final Database afterDatabase = Database.create();
		final Database pureDatabase = Database.create();

		syncExistingItems(repositories, afterKnownRepositories, afterRemovedRepositories, database, afterDatabase, pureDatabase, LOG);

		final int commitCommentPageLimit = GitHubRepositoryRefresh.commitCommentPageLimit.getValue();
		final int pullRequestCommentPageLimit = GitHubRepositoryRefresh.pullRequestCommentPageLimit.getValue();
		// Comments count as fetched when either page limit is at least one.
		boolean fetchComments = commitCommentPageLimit >= 1 || pullRequestCommentPageLimit >= 1;
		boolean streamCommentError = false;
		final Set<GitHubCredentials> credentialsSet = new HashSet<>();
		final GitHubPullRequestStore store = cache.getStore();

		try {
			for (RepositoryRef location : locations) {
				RepoSettings repo = location.getRepo();

				if (!isSelected(repo)) {
					LOG.debug("Skipping refreshing of '" + repo + "'.");
					continue;
				}

				LOG.info("Refreshing repository '" + repo + "'.");

				// Drops this repository's earlier items so the fresh results put below don't mix
				// with stale ones.
				database.clear(repo);

				try {
					final CommentBundle commentBundle = AbstractGitHubAction.buildAction(
							fullRefresh,
							location,
							services,
							factory,
							services.getClock(),
							uiContext);

					final GitHubPullRequestService pullRequestService = NullChecks.notNull(commentBundle.service);

					credentialsSet.add(commentBundle.credentials);

					progress.setText("Reading repository info from '" + repo.getName() + "'.");
					// The repository info names the target of outgoing pull requests, which
					// fetchOutgoingPullRequests needs.
					final RepositoryInfo outgoingQuery = pullRequestService.fetchRepositoryInfo();

					RequestCancelledException.checkCancelled(cancelToken);

					database.clear(repo);

					progress.setText("Reading incoming pull requests from '" + repo.getName() + "'.");
					final SiteResult inResult = GitHubRepositoryRefresh.fetchPullRequests(pullRequestService, store);
					database.put(repo, inResult.getItems());

					RequestCancelledException.checkCancelled(cancelToken);

					progress.setText("Reading outgoing pull requests from '" + repo.getName() + "'.");
					final SiteResult outResult = fetchOutgoingPullRequests(outgoingQuery, pullRequestService, store);
					database.put(repo, outResult.getItems());

					RequestCancelledException.checkCancelled(cancelToken);

					// Rebuilds each item with the direction mergeByDirection settles on, keeping
					// its repository and pull request.
					BiFunction<PullRequestItem, PullRequestDirection, PullRequestItem> pullRequestMapper = (item, direction) ->
							PullRequestItem.create(item.getRepository(), direction, item.getPullRequest());
					// Stores the pull requests of every repository gathered so far after each
					// repository, enabled when either query reported enabled.
					cache.storePullRequests(mergeByDirection(database, repositories, pullRequestMapper), inResult.isEnabled() || outResult.isEnabled(), environmentFactory);

					RequestCancelledException.checkCancelled(cancelToken);

					// With this repository's fresh comments cleared, mergeChanges keeps its older
					// comments from afterDatabase.
					pureDatabase.clear(repo);

					Collection<Comment> mergedChanges = mergeChanges(pureDatabase, afterDatabase);
					cache.storeComments(
							mergedChanges,
							logins,
							fetchComments,
							streamCommentError,
							environmentFactory);

					RequestCancelledException.checkCancelled(cancelToken);
				}
				catch (CancelledException | AzureHttpException e) {
					LOG.error(e.getMessage(), e);
					return;
				}
				catch (IOException | GitException e) {
					// Both databases drop the failing repository so none of its partial results
					// are stored later.
					database.clear(repo);
					pureDatabase.clear(repo);

					if (!reportFailure(e, failureMessage, cache, selection))
						return;
				}
			}
		}
		finally {
			// Runs even when the pass returns early, and runs again after the comment pass.
			finish();
		}

		final CommandEnvironment env = new CommandEnvironment(services.getGitContext(), false, uiContext);
		try {
			// The cache now holds pull requests of all repositories, and these drive which
			// comments are fetched.
			final Map<ObjectId, PullRequestSummary> newPullRequests = cache.getPullRequestMap();

			if (pullRequestCommentPageLimit >= 1) {
				final Database pullRequestDatabase = Database.createEmpty();
				final Map<GitHubPullRequest, ObjectId> newHeadIdMap = new HashMap<>();
				for (ObjectId id : newPullRequests.keySet()) {
					final PullRequestSummary summary = newPullRequests.get(id);
					final PullRequestItem found = Resolver.findPullRequest(cache, summary.getId());
					// A cached pull request that the refresh no longer found is warned about and
					// gets no comments.
					if (found == null) {
						LOG.warn("Pull request '" + summary.getTitle() + "' present locally, but not on the GitHub server.");
						continue;
					}
					final RepoSettings repo = found.getRepository();
					if (!isSelected(repo))
						continue;
					final GitHubPullRequest vis = found.getPullRequest();
					pullRequestDatabase.put(repo, vis);
					// fetchComments reads each pull request's head id from this map through the
					// lookup below, which requires an entry.
					newHeadIdMap.put(vis, summary.getHeadId());
				}

				for (RepositoryRef location : locations) {
					RepoSettings repo = location.getRepo();
					final Set<GitHubPullRequest> repoPullRequests = pullRequestDatabase.getItems(repo);
					// Repositories without cached pull requests skip building a service.
					if (repoPullRequests.isEmpty())
						continue;

					try {
						final CommentBundle commentBundle = AbstractGitHubAction.buildAction(
								fullRefresh,
								location,
								services,
								factory,
								services.getClock(),
								uiContext);

						final GitHubPullRequestService pullRequestService = NullChecks.notNull(commentBundle.service);

						logins.put(repo, commentBundle.login);

						progress.setText(Translations.getText("Reading pull request comments"));
						try {
							pureDatabase.put(repo, store.fetchComments(
									repoPullRequests,
									r -> NullChecks.notNull(newHeadIdMap.get(r)),
									null,
									pullRequestService));
						}
						catch (StopSignal e) {
							// Marks the comment stream as incomplete for storeComments and moves
							// on to the next repository.
							streamCommentError = true;
						}
					}
					catch (AzureHttpException e) {
						LOG.error(e.getMessage(), e);
						return;
					}
					catch (GitException | IOException e) {
						if (!reportFailure(e, failureMessage, cache, selection))
							return;
					}
				}

				// Fresh comments win over older ones with the same key; this store is always
				// flagged as fetched.
				final Collection<Comment> merged = mergeChanges(pureDatabase, afterDatabase);
				cache.storeComments(
						merged,
						logins,
						true,
						streamCommentError,
						env);
			}

			// Stores the fresh comments alone, with an empty old side, using the cache's
			// full-update flag.
			final Collection<Comment> comments = mergeChanges(
					pureDatabase,
					Database.create());
			cache.storeComments(comments, logins, cache.isFullUpdate(), streamCommentError, env);

			// Only credentials used in the pull request pass feed the warning.
			cache.setTokenSecurityWarning(getTokenSecurityWarning(credentialsSet));
		}
		catch (GitException e) {
			// A Git error while storing is reported but not rethrown.
			reportFailure(e, failureMessage, cache, selection);
		}
		finally {
			finish();
		}
	}

	private boolean isSelected(RepoSettings repo) {
		return repositoryFilter == null ||
				repositoryFilter.contains(repo);
	}

	/**
	 * Appends each message on its own line, so the cache error lists every failure of this run;
	 * failures "a" then "b" give "a\nb\n". Always returns true, so callers go on with the next
	 * repository.
	 */
	private boolean reportFailure(Exception e, StringBuilder failureMessage, RefreshCache cache, @NotNull ProviderSelection selection) {
		LOG.error(e.getMessage(), e);
		failureMessage.append(e.getMessage());
		failureMessage.append("\n");
		cache.setError(failureMessage.toString());

		if (failureDialogPending) {
			Dialogs.showMessage(
					"sgGitHubRefreshFailed",
					"GitHub",
					"Refresh failed.",
					HostingProviderOperation.buildErrorMessage("GitHub", e, HostingType.github, selection),
					false,
					uiContext);
			failureDialogPending = false;
		}
		return true;
	}

	/**
	 * Direction is inout when the head repository equals repo, otherwise in; a null head
	 * repository gives in.
	 */
	private static List<PullRequestItem> toPullRequestItems(RepoSettings repo, List<GitHubPullRequest> items) {
		List<PullRequestItem> pullRequests = new ArrayList<>();
		for(GitHubPullRequest pr: items) {
			pullRequests.add(PullRequestItem.create(repo,
					Objects.equals(pr.getHead().getRepo(), repo)? PullRequestDirection.inout: PullRequestDirection.in,
					pr));
		}
		return pullRequests;
	}

	@NotNull
	private static Collection<Comment> mergeChanges(@NotNull Database<RepoSettings, Comment> newDatabase, @NotNull Database<RepoSettings, Comment> oldDatabase) {
		final Set<String> seenIds = new HashSet<>();
		final Set<String> seenCommentIds = new HashSet<>();
		final Set<Comment> overall = new HashSet<>();
		for (RepoSettings repository : newDatabase.getRepos()) {
			for (Comment vis : newDatabase.getItems(repository)) {
				overall.add(vis);
				(vis instanceof ReviewComment ? seenCommentIds : seenIds).add(vis.getKey());
			}
		}
		for (RepoSettings repository : oldDatabase.getRepos()) {
			for (Comment vis : oldDatabase.getItems(repository)) {
				if (!(vis instanceof ReviewComment ? seenCommentIds : seenIds).contains(vis.getKey())) {
					overall.add(vis);
				}
			}
		}
		return overall;
	}

	/**
	 * Fetches pull requests of the repository named by the info and keeps those whose head
	 * repository equals the info's target, marked out under the original service's repository.
	 * With no repository the result is empty and disabled.
	 */
	private static SiteResult fetchOutgoingPullRequests(
			RepositoryInfo outgoingQuery,
			GitHubPullRequestService pullRequestService,
			GitHubPullRequestStore store) throws HttpStatusException {

		final RepoSettings repo = outgoingQuery.getRepo();
		if(repo == null) {
			return new SiteResult(Collections.emptyList(), false);
		}
		// A branch name and owner that once answered 404 are skipped from then on.
		ApiPair pair = new ApiPair(outgoingQuery.getBranchName(), repo.getOwner()) ;
		// The set is static and shared by all instances, so each access holds its monitor.
		synchronized (notFoundRepositories) {
			if(notFoundRepositories.contains(pair)) {
				return new SiteResult(Collections.emptyList(), false);
			}
		}

		GitHubPullRequestService newService = pullRequestService.forRepository(repo);

		List<PullRequestItem> out = new ArrayList<>();

		SiteResult result;
		 try {
			 result = store.fetchMatchingPullRequests(
					 null,
					 false,
					 pullRequestPageLimit.getValue(),
					 newService);
		 }catch (HttpStatusException e) {
			 // A 404 is remembered and gives an empty, disabled result; any other status is
			 // rethrown to execute.
			 if(e.getStatusCode() == 404) {
				 LOG.warn(e.getMessage());
				 synchronized (notFoundRepositories) {
					 notFoundRepositories.add(pair);
				 }
				 return new SiteResult(Collections.emptyList(), false);
			 }
			 throw e;
		 }
		for(GitHubPullRequest pr: (List<GitHubPullRequest>) result.getItems()) {
			if(Objects.equals(outgoingQuery.getTargetRepo(), pr.getHead().getRepo())) {
				out.add(PullRequestItem.create(pullRequestService.getRepository(), PullRequestDirection.out, pr));
			}
		}
		return new SiteResult(out, result.isEnabled());
	}
}
