/*
 * Refreshes the cached Bitbucket Server pull requests and their activities for each non-bugtraq
 * site of the resolved provider. execute first copies the configuration and the pending and
 * ignored sets while holding the cache lock, then creates an API for each repository. For each
 * repository it loads incoming pull requests, rewriting local source refs to server refs where
 * they still match, and outgoing ones from the repository that fetchRepositoryInfo reports, then
 * pushes the merged result into the cache. A second phase reads activities and comments for cached
 * pull requests inside the repository filter, up to the comment page limit, and updates the cache
 * again. Failures are logged and collected into a shared error text on the cache.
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

import org.jetbrains.annotations.Nullable;

public class BitbucketPullRequestRefresh
extends AbstractPullRequestUpdater {

	private static final Logger log = LoggerFactory.getLogger("norterex.stash.log.refresh");

	/**
	 * Both limits are read through getValue() at each use, so a changed setting takes effect on
	 * the next listing call.
	 */
	private static final SettingsProvider pageLimitProp = new BitbucketPullRequestPageLimitProp();
	private static final SettingsProvider commentPageLimitProp = new BitbucketPullRequestCommentPageLimitProp();

	private final PullRequestCache cache;
	/**
	 * A null filter means every repository is included; the filter restricts only the comment
	 * phase of execute, not the pull request listing.
	 */
	private final Set repositoryFilter;
	private final ClientEnvironmentFactory environmentFactory;
	private final AppServices services;
	private final UiContext uiContext;
	private final boolean forceRefresh;

	/**
	 * Starts equal to forceRefresh and is cleared after the first dialog, so at most one failure
	 * dialog appears per instance, and only for a forced refresh.
	 */
	private boolean failureDialogPending;

	/**
	 * Loads pull requests from the API
	 *
	 * @param pullRequestApi Pull Requests API
	 * @param callback Optional callback for the arriving pull requests
	 * @return Pull requests
	 */
	@org.jetbrains.annotations.NotNull
	public static SiteResult loadPullRequests(
			final BitbucketPullRequestApi pullRequestApi,
			@Nullable final PullRequestListener callback) {
		// This repository is the default recorded on every returned item and the reference for the
		// in/inout decision in withDirection.
		final BitbucketServerRepoId repo = pullRequestApi.getRepository();

		// Pull requests the API passes to the lambda are tagged with directions before they reach
		// the optional callback; with a null callback they are dropped and only the final result
		// is used.
		final SiteResult siteResult = pullRequestApi.listPullRequests(pageLimitProp.getValue(), pullRequests -> {
			if (callback != null) {
				callback.accept(withDirection(repo, pullRequests));
			}
		});

		// The returned items are tagged the same way, and the enabled flag of the listing is kept.
		return new SiteResult(withDirection(repo, siteResult.getItems()), siteResult.isEnabled());
	}

	public BitbucketPullRequestRefresh(
			@org.jetbrains.annotations.NotNull final PullRequestCache cache,
			final boolean forceRefresh,
			@Nullable final Set repositoryFilter,
			@org.jetbrains.annotations.NotNull final ClientEnvironmentFactory environmentFactory,
			@org.jetbrains.annotations.NotNull final PullRequestRefresher pullRequestRefresher,
			@org.jetbrains.annotations.NotNull final AppServices services,
			@org.jetbrains.annotations.NotNull final UiContext uiContext) {
		super(cache, pullRequestRefresher);

		this.cache = cache;
		this.forceRefresh = forceRefresh;
		this.failureDialogPending = forceRefresh;
		this.repositoryFilter = repositoryFilter;
		this.environmentFactory = environmentFactory;
		this.services = services;
		this.uiContext = uiContext;
	}

	@Override
	public void execute(@org.jetbrains.annotations.NotNull final ProgressReporter progressReporter, @org.jetbrains.annotations.NotNull final CancelToken cancelToken) throws RequestCancelledException {
		final ServiceContext serviceContext = cache.getContext();
		final ObjectIdFactory objectIdFactory = serviceContext.getIdFactory();

		StashConfiguration config;

		Set pullRequestsPending;
		Set pullRequestsIgnored;

		// Reading the three values while holding the cache's monitor keeps them from being taken
		// in the middle of any other block that synchronizes on the cache.
		synchronized (cache) {
			config = (StashConfiguration) cache.getConfiguration();
			pullRequestsPending = cache.getPending();
			pullRequestsIgnored = cache.getIgnored();
		}

		// Clears the previous run's error; reportFailure sets it again from errorMessage if
		// anything fails.
		cache.setError(null);

		final List repositories = new ArrayList();
		final List repositoryRefs = new ArrayList();
		// Maps each repository id to the second element of its ApiPair; the map is handed to
		// cache.update in the comment phase.
		final Map apiKeys = new HashMap();
		// Accumulates one line per failure across both phases, so the cache error always holds
		// every message of this run.
		final StringBuilder errorMessage = new StringBuilder();

		// For a provider other than Bitbucket Server the method returns here, before either
		// finish() call, leaving the cache untouched apart from the cleared error.
		final ProviderSelection resolution = CommitLinker.computeResolution(serviceContext, services, null);
		if (!resolution.isProviderOfType(BitbucketServerEntry.class)) {
			return;
		}

		// First pass: a repository whose API cannot be created is left out of repositories and
		// repositoryRefs, so neither later phase touches it; a CancelledException ends the whole
		// refresh.
		for (ProviderSiteInfo providerSiteInfo : resolution.getNonBugtraqSiteInfos()) {
			final RepositoryRef gitHubRepositoryRef = providerSiteInfo.getSiteContext();

			log.debug("Creating RepositoryAPI for " + gitHubRepositoryRef.getRepository());

			try {
				final ApiPair apiPair = BitbucketApiFactory.create(forceRefresh, services, gitHubRepositoryRef, objectIdFactory, uiContext);

				repositories.add(gitHubRepositoryRef.getRepository());
				repositoryRefs.add(gitHubRepositoryRef);
				apiKeys.put((BitbucketServerRepoId) gitHubRepositoryRef.getRepository(), apiPair.second);
			} catch (CancelledException e) {
				log.debug(" ... cancelled");
				return;
			} catch (GitException | IOException e) {
				// reportFailure returns true, so the loop goes on with the next site.
				if (!reportFailure(e, errorMessage, cache, resolution)) {
					log.debug(" ... " + e.getMessage());
					return;
				}
			}
		}

		final Database incomingPullRequests = Database.create();
		final Database outgoingPullRequests = Database.create();
		final Database pullRequestActivities = Database.create();

		syncExistingItems(repositories, pullRequestsPending, pullRequestsIgnored, incomingPullRequests, outgoingPullRequests, pullRequestActivities, log);

		final CommandEnvironment commandEnvironment = new CommandEnvironment(services.getGitContext(), false, uiContext);

		final GitRepoContext globals;
		final Set enumerationFilter;

		try {
			globals = commandEnvironment.createClientEnvironmentGlobals();

			// With no filter, every repository collected in the first pass is eligible for comment
			// loading.
			enumerationFilter = repositoryFilter == null ? new HashSet(repositories) : repositoryFilter;

			for (RepositoryRef gitHubRepositoryRef : (List<RepositoryRef>) repositoryRefs) {
				final BitbucketServerRepoId repositoryRef = (BitbucketServerRepoId) gitHubRepositoryRef.getRepository();

				log.info("Refreshing repository '" + repositoryRef + "'.");

				// Clearing before the API is created means a repository that fails below
				// contributes no earlier entries to the merges of later iterations.
				incomingPullRequests.clear(repositoryRef);

				try {
					final ApiPair apiPair = BitbucketApiFactory.create(forceRefresh, services, gitHubRepositoryRef, objectIdFactory, uiContext);
					final BitbucketPullRequestApi pullRequestApi = (BitbucketPullRequestApi) apiPair.first;

					progressReporter.setText("Reading repository info from '" + repositoryRef.getDisplayName() + "'.");

					final BitbucketRepositoryInfo repositoryInfo = pullRequestApi.fetchRepositoryInfo();

					// Cancellation throws RequestCancelledException out of execute; the finally
					// block still calls finish().
					RequestCancelledException.checkCancelled(cancelToken);

					incomingPullRequests.clear(repositoryRef);

					progressReporter.setText("Reading incoming pull requests from '" + repositoryRef.getDisplayName() + "'.");

					// Incoming pull requests are loaded without a callback, then local source refs
					// are swapped for server refs where possible.
					final SiteResult incomingSiteResult = resolveSourceRefs(
							loadPullRequests(pullRequestApi, null),
							serviceContext.getProvider(),
							globals,
							config);
					incomingPullRequests.store(repositoryRef, incomingSiteResult.getItems());

					RequestCancelledException.checkCancelled(cancelToken);

					progressReporter.setText("Reading outgoing pull requests from '" + repositoryRef.getDisplayName() + "'.");

					final SiteResult outgoingSiteResult = loadOutgoing(repositoryInfo, pullRequestApi);

					// Outgoing pull requests go into the same database and repository key as
					// incoming ones, so mergeByDirection sees both sets for this repository.
					incomingPullRequests.store(repositoryRef, outgoingSiteResult.getItems());

					RequestCancelledException.checkCancelled(cancelToken);

					// Rebuilds a DirectedPullRequest with the direction that mergeByDirection
					// supplies, keeping its repository and pull request.
					final BiFunction combinedMapper = (BiFunction<DirectedPullRequest, PullRequestDirection, DirectedPullRequest>) (directedPullRequest, direction) -> DirectedPullRequest.of(directedPullRequest.getRepository(), direction, directedPullRequest.getPullRequest());
					// The cache is updated after each repository, so results of earlier
					// repositories stay in place if a later one fails; the enabled flag is true if
					// either listing reported it.
					cache.update(mergeByDirection(incomingPullRequests, repositories, combinedMapper), incomingSiteResult.isEnabled() || outgoingSiteResult.isEnabled(), environmentFactory);

					RequestCancelledException.checkCancelled(cancelToken);
				} catch (AzureHttpException | CancelledException e) {
					log.error(e.getMessage(), e);
					return;
				} catch (IOException | GitException e) {
					// Drops this repository's partial data before reporting, so later merges do
					// not include it.
					incomingPullRequests.clear(repositoryRef);
					pullRequestActivities.clear(repositoryRef);

					if (!reportFailure(e, errorMessage, cache, resolution)) {
						return;
					}
				}
			}
		} finally {
			// finish() runs whether the loop completes, returns or throws; the comment phase calls
			// it again.
			finish();
		}

		try {
			// A limit below 1 skips all activity loading, but the cache is still updated once at
			// the end.
			final int maxCommentPages = commentPageLimitProp.getValue();

			// Becomes true once any activities listing reports isEnabled(), and stays true for the
			// remaining repositories.
			boolean hadErrors = false;

			{
				final Map localPullRequests = cache.getPullRequests();

				if (maxCommentPages >= 1) {
					final Database updatePullRequests = Database.createEmpty();
					final Map latestCommits = new HashMap();

					// Pairs each cached pull request with its remote counterpart; ones not found
					// remotely are only logged, and ones whose repository is outside
					// enumerationFilter are skipped.
					for (ObjectId localId : (Set<ObjectId>) localPullRequests.keySet()) {
						final PullRequestSummary localPullRequest = (PullRequestSummary) localPullRequests.get(localId);

						final DirectedPullRequest remotePullRequest = (DirectedPullRequest) BasePullRequestModel.findPullRequestFor(localPullRequest.getId(), cache);

						if (remotePullRequest == null) {
							log.warn("Pull request '" + localPullRequest.getTitle() + "' present locally, but not on the Bitbucket server.");
						} else {
							final BitbucketServerRepoId repository = remotePullRequest.getRepository();
							if (!enumerationFilter.contains(repository)) {
								continue;
							}

							final Repository pullRequest = remotePullRequest.getPullRequest();
							updatePullRequests.add(repository, pullRequest);

							// Keyed by the remote pull request object, which is the same object
							// read back when its activities are listed.
							latestCommits.put(pullRequest, localPullRequest.getLatestCommit());
						}
					}

					for (RepositoryRef gitHubRepositoryRef : (List<RepositoryRef>) repositoryRefs) {
						final BitbucketServerRepoId repositoryRef = (BitbucketServerRepoId) gitHubRepositoryRef.getRepository();

						pullRequestActivities.clear(repositoryRef);

						final Set pullRequests = updatePullRequests.get(repositoryRef);

						// Repositories with no selected pull requests make no API call and no
						// cache update in this loop.
						if (pullRequests.isEmpty()) {
							continue;
						}

						// The API is created again and apiKeys is refreshed with the new second
						// element before the comment requests.
						final ApiPair apiPair = BitbucketApiFactory.create(forceRefresh, services, gitHubRepositoryRef, objectIdFactory, uiContext);
						final BitbucketPullRequestApi pullRequestApi = (BitbucketPullRequestApi) apiPair.first;

						apiKeys.put(repositoryRef, apiPair.second);

						for (Repository pullRequest : (Set<Repository>) pullRequests) {
							progressReporter.setText("Reading pull request comments for #" + pullRequest.getNumber() + " from '" + repositoryRef.getDisplayName() + "'.");

							final ObjectId latestCommit = (ObjectId) latestCommits.get(pullRequest);
							// Activities are limited by maxCommentPages and anchored on the latest
							// commit the cache holds for that pull request; items are copied into
							// a new list before storing.
							final SiteResult activities = pullRequestApi.listActivities(pullRequest, latestCommit, maxCommentPages);
							pullRequestActivities.store(repositoryRef, new ArrayList(activities.getItems()));
							hadErrors |= activities.isEnabled();

							final Collection comments = pullRequestApi.listComments(pullRequest, latestCommit);
							pullRequestActivities.store(repositoryRef, new ArrayList(comments));
						}

						// Updates the cache per repository with all activities stored so far plus
						// entries of outgoingPullRequests whose key is not already among them.
						cache.update(mergeEntries(pullRequestActivities, outgoingPullRequests), apiKeys, true, hadErrors || cache.isDirty(), commandEnvironment);
					}
				}
			}

			// Final update merges activities with an empty database and passes the cache's current
			// full and dirty flags.
			cache.update(mergeEntries(pullRequestActivities, Database.create()), apiKeys, cache.isFull(), cache.isDirty(), commandEnvironment);
		} catch (AzureHttpException zg) {
			log.error(zg.getMessage(), zg);
		} catch (GitException | IOException e) {
			if (!reportFailure(e, errorMessage, cache, resolution)) {
				return;
			}
		} finally {
			finish();
		}
	}

	/**
	 * Logs the exception, appends its message and a newline to errorMessage, and stores the whole
	 * accumulated text as the cache error, so two failures give two lines. Returns true on every
	 * path, so callers carry on.
	 */
	private boolean reportFailure(
			final Exception e,
			final StringBuilder errorMessage,
			final PullRequestCache cache,
			@org.jetbrains.annotations.NotNull final ProviderSelection resolution) {
		log.error(e.getMessage(), e);

		errorMessage.append(e.getMessage());
		errorMessage.append("\n");

		cache.setError(errorMessage.toString());

		if (failureDialogPending) {
			Dialogs.show(
					"sgStashaRefreshFailed",
					"Bitbucket Server",
					"Refresh failed.",
					HostingProviderOperation.buildErrorMessage("Bitbucket Server", e, HostingType.stasha, resolution),
					false,
					uiContext, ArgumentItem.dialogFutherInformation);

			failureDialogPending = false;
		}

		return true;
	}

	// Rewrites the source refs of local pull requests to the server's refs/pull-requests/<n>/from refs
	// if those still point to the expected source commit.
	private static SiteResult resolveSourceRefs(
			final SiteResult original,
			final RepoRef repoRef,
			final GitRepoContext globals,
			final StashConfiguration cfg) throws GitException {
		// Non-local items are added first in their original order; local ones are appended after
		// the ls-remote lookup, so the order changes whenever rewriting takes place.
		final List refreshed = new ArrayList();
		final List receivedWronglyPops = new ArrayList();
		CloneUrls cloneUrlSet = null;

		for (DirectedPullRequest directedPullRequest : (List<DirectedPullRequest>) original.getItems()) {
			final Repository pullRequest = directedPullRequest.getPullRequest();

			// Local pull requests are set aside, and all of them must carry the same clone URL
			// set, which the assertion checks.
			if (RefreshAnchor.isLocal(pullRequest)) {
				receivedWronglyPops.add(directedPullRequest);

				final CloneUrls newSet = Assertions.notNull(pullRequest.getRef().getCommitInfo());
				if (cloneUrlSet == null) {
					cloneUrlSet = newSet;
				} else {
					Assertions.isTrue(cloneUrlSet.equals(newSet));
				}
			} else {
				refreshed.add(directedPullRequest);
			}
		}
		// With no local pull requests, the original result is returned unchanged.
		if (receivedWronglyPops.isEmpty() || cloneUrlSet == null) {
			return original;
		}

		final List entries = cfg.getSites();
		if (entries.isEmpty()) {
			return original;
		}

		final SiteEntry siteEntry = (SiteEntry) entries.getFirst();
		final List sites = siteEntry.getSites();
		// Rewriting only proceeds when the first site entry has exactly one site match; otherwise
		// the original result is returned.
		if (sites.size() != 1) {
			return original;
		}

		final SiteMatch siteMatch = (SiteMatch) sites.getFirst();
		final BitbucketServerEntry site = (BitbucketServerEntry) siteMatch.site;

		// Picks the clone URL whose scheme matches that of the site's location.
		final Location sourceLocation = cloneUrlSet.getUrl(UrlScheme.fromUrl(Assertions.notNull(site.getLocation())));

		final LsRemoteCommand lsRemoteCommand = new LsRemoteCommand(repoRef.getPath(), globals.getGitExecutable(), ObjectIdFactory.SHA1, globals.getGitExecutable().getConfig());
		// Lists the server's refs under refs/pull-requests at the source location.
		final RemoteRefs refsOutput = lsRemoteCommand.listRefs(new LocationHolder(sourceLocation), "refs/pull-requests", OutputMode.STANDARD, CancelToken.NONE);
		final Map refsMap = refsOutput.getRefs();

		for (DirectedPullRequest directedPullRequest : (List<DirectedPullRequest>) receivedWronglyPops) {
			final Repository pullRequest = directedPullRequest.getPullRequest();

			// For pull request number 42 the looked-up ref is refs/pull-requests/42/from.
			final Branch sourceBranch = Branch.of("refs/pull-requests/" + pullRequest.getNumber() + "/from");
			final ObjectId sourceId = (ObjectId) refsMap.get(sourceBranch);
			// Each failed check keeps the pull request unchanged in the output.
			if (sourceId == null) {
				log.warn("Could not find internal pull request source ref '" + sourceBranch + "'");
				refreshed.add(directedPullRequest);
				continue;
			}

			final SourceRef oldSourceRef = pullRequest.getRepositoryInfo();

			final ObjectId oldSourceId = oldSourceRef.getCommit().getId();
			if (!Objects.equals(sourceId, oldSourceId)) {
				log.warn("Internal pull request source ref '" + sourceBranch + "' points to obsolete commit " + sourceId + " -- expected commit is " + oldSourceId);
				refreshed.add(directedPullRequest);
				continue;
			}

			final BitbucketServerRepoId oldSourceRepository = (BitbucketServerRepoId) oldSourceRef.getRepository();
			if (oldSourceRepository == null) {
				log.warn("Could not find sourceId for '" + sourceBranch + "'");
				refreshed.add(directedPullRequest);
				continue;
			}

			// The new source ref keeps repository, type and commit, and swaps in the shared clone
			// URLs and the server branch.
			final SourceRef newSourceRef = new SourceRef(
					oldSourceRepository,
					cloneUrlSet,
					oldSourceRef.getType(),
					sourceBranch,
					oldSourceRef.getCommit());

			final Repository refreshedPullRequest = new Repository(
					pullRequest.getCommitInfo(),
					pullRequest.getId(),
					pullRequest.getRef(),
					newSourceRef,
					pullRequest.getDate(),
					pullRequest.getTag(),
					pullRequest.getName(),
					pullRequest.getDescription(),
					pullRequest.getAnchorId());

			refreshed.add(DirectedPullRequest.of(directedPullRequest.getRepository(), directedPullRequest.getDirection(), refreshedPullRequest));
		}

		// The enabled flag is carried over from the original result.
		return new SiteResult(refreshed, original.isEnabled());
	}

	/**
	 * Tags a pull request as inout when its source repository equals defaultRepository and as in
	 * otherwise, always recording defaultRepository as its repository.
	 */
	private static List withDirection(final BitbucketServerRepoId defaultRepository, final List pullRequests) {
		final List result = new ArrayList();

		for (Repository pullRequest : (List<Repository>) pullRequests) {
			result.add(DirectedPullRequest.of(defaultRepository, Objects.equals(pullRequest.getRepositoryInfo().getRepository(), defaultRepository) ? PullRequestDirection.inout : PullRequestDirection.in, pullRequest));
		}

		return result;
	}

	@org.jetbrains.annotations.NotNull
	private static Collection mergeEntries(@org.jetbrains.annotations.NotNull final Database first, @org.jetbrains.annotations.NotNull final Database second) {
		final Set knownIds = new HashSet();
		final Set result = new HashSet();

		for (BitbucketServerRepoId repositoryRef : (Collection<BitbucketServerRepoId>) first.getRepositories()) {
			final Set databaseEntries = first.get(repositoryRef);
			for (PullRequestActivity pullRequestActivity : (Set<PullRequestActivity>) databaseEntries) {
				result.add(pullRequestActivity);
				knownIds.add(pullRequestActivity.getKey());
			}
		}

		for (BitbucketServerRepoId repositoryRef : (Collection<BitbucketServerRepoId>) second.getRepositories()) {
			final Set secondaryDatabaseEntries = second.get(repositoryRef);

			for (PullRequestActivity pullRequestActivity : (Set<PullRequestActivity>) secondaryDatabaseEntries) {
				if (!knownIds.contains(pullRequestActivity.getKey())) {
					result.add(pullRequestActivity);
				}
			}
		}

		return result;
	}

	/**
	 * Lists pull requests of the repository that repositoryInfo reports and keeps those whose
	 * source repository equals repositoryInfo's id, tagging them out under the API's own
	 * repository. Without such a repository, it returns an empty result with the flag false.
	 */
	private static SiteResult loadOutgoing(
			final BitbucketRepositoryInfo repositoryInfo,
			final BitbucketPullRequestApi pullRequestApi) {
		final BitbucketServerRepoId outgoingRepository = repositoryInfo.getRepository();
		if (outgoingRepository == null) {
			return new SiteResult(Collections.emptyList(), false);
		}

		final BitbucketPullRequestApi outgoingPullRequestApi = pullRequestApi.forRepository(outgoingRepository);

		final List out = new ArrayList();

		final SiteResult incomingPullRequests = outgoingPullRequestApi.listPullRequests(pageLimitProp.getValue(), null);

		for (Repository incomingPullRequest : (List<Repository>) incomingPullRequests.getItems()) {
			if (!Objects.equals(repositoryInfo.getRepositoryId(), incomingPullRequest.getRepositoryInfo().getRepository())) {
				continue;
			}

			out.add(DirectedPullRequest.of(pullRequestApi.getRepository(), PullRequestDirection.out, incomingPullRequest));
		}

		return new SiteResult(out, incomingPullRequests.isEnabled());
	}
}
