/*
 * Refreshes the cached Bitbucket pull requests and their comments as a cancellable task that
 * reports progress. execute first connects to each site from getNonBugtraqSiteInfos to collect
 * repositories and account names. For each repository it then fetches incoming and outgoing pull
 * requests and stores them in the refresh context. When the comment limit is at least one, it next
 * fetches comments for the locally known summaries whose pull requests belong to the refreshed
 * repositories. handleError collects failures into one error text on the context, and finish runs
 * after each of the two phases.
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

/**
 * Refreshes Bitbucket repositories.
 */
public class BitbucketRefresher
	extends AbstractPullRequestUpdater {

	private final static Logger LOG = LoggerFactory.getLogger("norterex.bitbucket.log.refresh");

	/**
	 * Page size passed to every pull request listing call, read at the moment of each call.
	 */
	private final static SettingsProvider pageSizeProperty = new PageSizeProperty();
	/**
	 * Comment limit handed to fetchComments; a value below one skips the whole comment phase.
	 */
	private final static SettingsProvider maxCountProperty = new MaxCountProperty();

	private final RefreshContext context;
	private final boolean fullRefresh;
	/**
	 * Limits which repositories the comment phase covers; null means every repository connected
	 * during the run.
	 */
	private final Set repositories;
	private final ClientEnvironmentFactory factory;
	private final AppServices services;
	private final UiContext parentWindow;

	/**
	 * Starts equal to fullRefresh and is cleared after the first dialog, so one instance shows at
	 * most one failure dialog.
	 */
	private boolean showFailureDialog;

	public BitbucketRefresher(@NotNull RefreshContext context,
			boolean fullRefresh,
			@Nullable Set repositories,
			@NotNull ClientEnvironmentFactory factory,
			@NotNull PullRequestRefresher refresher,
			@NotNull AppServices services,
			@NotNull UiContext parentWindow) {
		super(context, refresher);
		this.context = context;
		this.fullRefresh = fullRefresh;
		this.showFailureDialog = fullRefresh;
		this.repositories = repositories;
		this.factory = factory;
		this.services = services;
		this.parentWindow = parentWindow;
	}

	/**
	 * Runs in two phases, each closed by finish even on early return: pull requests first, then
	 * comments. Cancellation through cancelToken is checked between remote reads and throws
	 * RequestCancelledException.
	 */
	@Override
	public void execute(@NotNull ProgressReporter progress, @NotNull CancelToken cancelToken)
			throws RequestCancelledException {

		final ServiceContext serviceContext = context.getServiceContext();
		final ObjectIdFactory idFactory = serviceContext.getIdFactory();
		final Set<BitbucketRepository> bitbucketRepositories;
		final Set bitbucketPullRequests;

		// Reads both known sets under the context's lock so they reflect the same moment; the
		// remote work that follows runs without the lock.
		synchronized (context) {
			bitbucketRepositories = context.getKnownRepositories();
			bitbucketPullRequests = context.getKnownPullRequests();
		}
		// Drops any error left from an earlier run; handleError rebuilds it from this run's
		// messages only.
		context.setError(null);
		
		final List<BitbucketRepository> newRepositories = new ArrayList<>();
		final List<RepositoryRef> repositories = new ArrayList<>();
		final Map<BitbucketRepository, String> accountNames = new HashMap<>();
        final StringBuilder errors = new StringBuilder();

		ProviderSelection resolution = CommitLinker.computeResolution(serviceContext, services, null);
		// Nothing is refreshed unless the resolved provider is of the Bitbucket item type.
		if (!resolution.isProviderOfType(BitbucketItemRef.class)) {
			return;
		}		
		for (ProviderSiteInfo siteInfo: resolution.getNonBugtraqSiteInfos()) {
			RepositoryRef repo = siteInfo.getSiteContext();
		    LOG.debug("Creating RepositoryAPI for " + repo.getRepository());

			try {			
				// This connection is used only for reachability and for the account name in its
				// second element; the refresh loop below connects again to get the service.
				ApiPair connector = ApiConnector.connect(
					    fullRefresh, services, repo, idFactory, parentWindow);
				newRepositories.add(repo.getRepository());
				repositories.add(repo);
		        accountNames.put(repo.getRepository(), (String) connector.second);
			} catch (CancelledException e) {
				LOG.debug(" ... cancelled");
				return;
			} catch (GitException | IOException e) {
				// A site that fails here is left out of newRepositories and repositories, so
				// neither later phase touches it.
				if (!handleError(e, errors, context, resolution)) {
					LOG.debug(" ... " + e.getMessage());
					return;
				}
			}
		}
		
		final Database newPullRequests = Database.create();
		final Database oldPullRequests = Database.create();
		final Database newComments = Database.create();
		syncExistingItems(newRepositories, bitbucketRepositories, bitbucketPullRequests,
				newPullRequests, oldPullRequests, newComments,
				LOG);

        final CommandEnvironment environment = new CommandEnvironment(services.getGitContext(), false, parentWindow);
        
    	final Set<BitbucketRepository> repositoriesToRefresh;
		try {
			// First gather pull requests

            repositoriesToRefresh = this.repositories == null ? new HashSet<>(newRepositories) : this.repositories;

    		for (RepositoryRef repo : repositories) {
    			BitbucketRepository bbRepo = repo.getRepository();
				LOG.info("Refreshing repository '" + bbRepo +"'.");
				// Clears this repository's entries before refetching, so results from before
				// cannot mix with the fresh ones.
				newPullRequests.remove(bbRepo);
				newComments.remove(bbRepo);
				try {

					PullRequestService localService = ApiConnector.connect(
							fullRefresh, services, repo, idFactory, parentWindow).first;
		
					progress.setText("Reading repository info from '" + bbRepo.getRepository() +"'.");
					RemoteRepository remote = localService.fetchRepository();
					RequestCancelledException.checkCancelled(cancelToken);

					// Discard old pull requests
					newPullRequests.remove(bbRepo);
		
					// Assemble incoming pull requests (incoming to this repository)...
	
					progress.setText("Reading incoming pull requests from '" + bbRepo.getRepository() +"'.");
					// Incoming requests are listed for the repository's own clone URLs, and
					// toRefList marks each one in or inout.
					SiteResult incoming = fetchPullRequests(localService, remote.getKind(), null);
					newPullRequests.addAll(bbRepo, incoming.getItems());
					RequestCancelledException.checkCancelled(cancelToken);

					// ... and outgoing pull requests (requests we created for other repositories)...
	
					progress.setText("Reading outgoing pull requests from '" + bbRepo.getRepository() +"'.");
					SiteResult outgoing = fetchOutgoingPullRequests(remote, localService);
					newPullRequests.addAll(bbRepo, outgoing.getItems());
					RequestCancelledException.checkCancelled(cancelToken);
	
					// ... and merge them.

					final BiFunction<BitbucketDirectedPullRequest, PullRequestDirection, BitbucketDirectedPullRequest> merger = (request, direction) ->
						BitbucketDirectedPullRequest.create(request.getRepository(), direction, request.getCommit());

					// Stores after each repository rather than once at the end, so repositories
					// done before a later failure keep their results; the flag is true when either
					// listing reports isEnabled.
					context.storePullRequests(
							mergeByDirection(newPullRequests, newRepositories, merger),
							incoming.isEnabled() || outgoing.isEnabled(),
							factory);
					RequestCancelledException.checkCancelled(cancelToken);
				} catch (AzureHttpException | CancelledException e) {
					LOG.error(e.getMessage(), e);
					return;
				} catch (IOException | GitException e) {
					// Removes any partial entries of the failed repository before deciding whether
					// to continue with the next one.
					newPullRequests.remove(bbRepo);
					newComments.remove(bbRepo);
			        final boolean proceed = handleError(e, errors, context, resolution);
			        if (!proceed) {
			            return;
			        }
				}
			}
		} finally {
			// finish runs for the first phase whether the loop completes, returns early or throws.
			finish();
		}
		
		RequestCancelledException.checkCancelled(cancelToken);
		try {
			final int maxCount = maxCountProperty.getValue();
			boolean isDegraded = false;
			
			final Map<ObjectId, PullRequestSummary> summaries = context.getSummaries();
			if (maxCount >= 1) {
	
				final Database onlyPRs = Database.createIndex();
				final Map<BitbucketPullRequest, ObjectId> summaryMap = new HashMap<>();
	
				// Maps each local summary back to its directed pull request, keeps only those in
				// repositoriesToRefresh, and remembers the summary's head id to pass to
				// fetchComments.
				for (ObjectId coid : summaries.keySet()) {
					final PullRequestSummary summary = summaries.get(coid);
					final BitbucketDirectedPullRequest request = (BitbucketDirectedPullRequest) PullRequestLookup.find(
							context, summary.getKey());
					if (request == null) {
						LOG.warn("Pull request '" + summary.getTitle() + "' present locally, but not on the Bitbucket server.");
					} else {
						final BitbucketRepository repository = request.getRepository();
						if (repositoriesToRefresh.contains(repository)) {
							final BitbucketPullRequest pullRequest = request.getCommit();
							onlyPRs.add(repository, pullRequest);
							summaryMap.put(pullRequest, summary.getHeadId());
						}
					}
				}
				
				for (RepositoryRef repo : repositories) {

					final BitbucketRepository bbRepo = repo.getRepository();
					final Set<BitbucketPullRequest> repoPRs = onlyPRs.getPullRequests(bbRepo);
					// Repositories without a matching pull request are skipped, so their entries
					// in newComments are left untouched.
					if (repoPRs.isEmpty()) {
						continue;
					}
					
					newComments.remove(bbRepo);
	
					// Connects again per repository; the account name returned here replaces the
					// one recorded in the first phase.
					ApiPair pair = ApiConnector.connectRepository(
							fullRefresh, services, serviceContext, bbRepo, parentWindow);
					PullRequestService restService = (PullRequestService) pair.first;
					String accountName = (String) pair.second;
					accountNames.put(bbRepo, accountName);
	
					for (BitbucketPullRequest pullRequest : repoPRs) {
						progress.setText("Reading pull request comments for #" + pullRequest.getNumber() + " from '" + bbRepo.getRepository() +"'.");
						final CommentBundle comments = restService.fetchComments(pullRequest, summaryMap.get(pullRequest), maxCount);
						// The third element of the bundle is a Boolean; once any pull request
						// reports true, isDegraded stays true for every later repository of the
						// run.
						isDegraded |= (Boolean) comments.third;
						// Both the first and the second collection of the bundle go into
						// newComments for this repository.
						newComments.addAll(bbRepo, new ArrayList((Collection) comments.first));
						newComments.addAll(bbRepo, new ArrayList((Collection) comments.second));
					}
					// Merges with oldPullRequests, where an old entry survives only if no new
					// entry shares its key; this store runs once per repository that had matching
					// pull requests.
					context.storeComments(mergeCachedPullRequests(newComments, oldPullRequests), accountNames,
					        true, isDegraded || context.hasDeletions(), environment);
				}
			}

			// Final store with an empty old database, so only newComments count, using the
			// context's own full refresh flag.
			context.storeComments(mergeCachedPullRequests(newComments, Database.create()), accountNames,
					context.isFullRefresh(), context.hasDeletions(), environment);
			
		} catch (AzureHttpException zg) {
			LOG.error(zg.getMessage(), zg);
			return;
		} catch (IOException | GitException e) {
	        // No provider selection is passed for comment phase errors, unlike the first phase.
	        final boolean proceed = handleError(e, errors, context, null);
	        if (!proceed) {
	            return;
	        }
		} finally {
			finish();
		}
	}

    /**
     * Logs the failure and appends its message plus a newline to errors, then sets the whole text
     * on the context; after failures "a" and "b" the context holds "a\nb\n". It returns true on
     * every path, so each caller moves on.
     */
    private boolean handleError(Exception e, StringBuilder errors, RefreshContext context,
                                @Nullable ProviderSelection resolution) {
        LOG.error(e.getMessage(), e);
        errors.append(e.getMessage()).append("\n");
        context.setError(errors.toString());
        if (showFailureDialog) {
            Dialogs.showDialog(
                    "sgBitbucketRefreshFailed",
                    "Bitbucket",
                    "Refresh failed.",
                    HostingProviderOperation.buildErrorMessage("Bitbucket", e, HostingType.bitbucket, resolution),
                    false,
                    parentWindow,
                    ArgumentItem.dialogFutherInformation);
            showFailureDialog = false;
        }
        return true;
    }

    /**
     * Direction is inout when the request's source repository equals the given repository and in
     * otherwise; for example, a request from a fork to repository R is in for R.
     */
    private static List<BitbucketDirectedPullRequest> toRefList(BitbucketRepository repository, List<BitbucketPullRequest> requests) {
		final List<BitbucketDirectedPullRequest> result = new ArrayList<>();
		for (BitbucketPullRequest pullRequest : requests) {
			final PullRequestDirection direction = Objects.equals(pullRequest.getRepositoryInfo().getRepository(), repository)
			?		PullRequestDirection.inout
			:		PullRequestDirection.in;
			result.add(BitbucketDirectedPullRequest.create(repository, direction, pullRequest));
		}
		return result;
	}
    
	/**
	 * New entries always win over old entries with the same key; for example, new {A} and old {A',
	 * B} give {A, B}. The result is a set, so equal entries collapse and order is not kept.
	 */
	@NotNull
	private static Collection<AbstractCommit> mergeCachedPullRequests(@NotNull Database<BitbucketRepository, AbstractCommit> newDatabase, @NotNull Database<BitbucketRepository, AbstractCommit> oldDatabase) {

		final Set<ObjectId> coids = new HashSet<>();
		final Set<AbstractCommit> result = new HashSet<>();
		for (BitbucketRepository repository : newDatabase.getRepositories()) {
			for (AbstractCommit request : newDatabase.getPullRequests(repository)) {
				result.add(request);
				coids.add(request.getKey());
			}
		}
		for (BitbucketRepository repository : oldDatabase.getRepositories()) {
			for (AbstractCommit request : oldDatabase.getPullRequests(repository)) {
				// Old entries are only kept if no new entry with the same key exists.
				if (!coids.contains(request.getKey())) {
					result.add(request);
				}
			}
		}
        return result;
	}

	/**
	 * Return pull requests initiated by us, directed at other repositories at the Bitbucket server.
	 * @param localRepository to return outgoing pull requests.
	 * @param localService service to read
	 * @return fetch result
	 */
	private static SiteResult fetchOutgoingPullRequests(RemoteRepository localRepository, PullRequestService localService) {

		final BitbucketRepository upstream = localRepository.getUpstream();
		// Without an upstream repository there is nothing to be outgoing to, so an empty result is
		// returned with the flag false.
		if (upstream == null) {

			// Return empty list: There are no outgoing pull requests, if there is no parent repository
			return new SiteResult(Collections.emptyList(), false);

		} else {

			// The query is evaluated using the server of the parent repository
			final PullRequestService parentService = localService.forRepository(upstream);

			final List<BitbucketDirectedPullRequest> result = new ArrayList<>();
            final SiteResult<BitbucketPullRequest> requests;
            try {
                // Lists all pull requests on the upstream, then keeps only those whose source is
                // this repository.
                requests = parentService.fetchPullRequests(null, pageSizeProperty.getValue(), null);
            } catch (IOException e) {
                // A read failure on the upstream is logged and treated as an empty result instead
                // of failing the refresh.
                LOG.warn("Could not read outgoing pull requests to parent '" + upstream + "': " + e.getMessage());
                return new SiteResult(Collections.emptyList(), false);
            }

			for (BitbucketPullRequest pullRequest : requests.getItems()) {

				// Only process pull requests that have our own repository as the source...
				if (Objects.equals(localRepository.getRepository(), pullRequest.getRepositoryInfo().getRepository())) {
					// Each kept request is stored under the local repository with direction out,
					// not under the upstream.
					result.add(BitbucketDirectedPullRequest.create(localService.getRepository(), PullRequestDirection.out, pullRequest));
				}
			}
			return new SiteResult(result, requests.isEnabled());
		}
	}

	@NotNull
	public static SiteResult fetchPullRequests(PullRequestService localService, @NotNull CloneUrls targetUrls, @Nullable PullRequestListener newRequestListener) throws IOException {

		// Get the repository we're running on
		final BitbucketRepository localRepository = localService.getRepository();

		// Each batch passed to the callback is converted with toRefList for the listener, and the
		// full item list is converted again for the returned result.
		final SiteResult repoResult =
			localService.fetchPullRequests(targetUrls, pageSizeProperty.getValue(),
				requests -> {
					if (newRequestListener != null) {
						// Enrich bare pull requests for UI
						newRequestListener.accept(toRefList(localRepository, requests));
					}
				});

		// Enrich bare pull requests for caching and return result
		return new SiteResult(toRefList(localRepository, repoResult.getItems()), repoResult.isEnabled());
	}
}
