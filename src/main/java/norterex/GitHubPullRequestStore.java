package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The current state of all relevant pull requests for all repositories with a common state version. This
 * is synced with the server for an incremental update of the state via
 * {@link #fromResult} and {@link #queryAndMerge}.
 *
 */
public class GitHubPullRequestStore {

	private final static Logger LOG = LoggerFactory.getLogger("norterex.github");

	/**
	 * Only open requests that pass the state's filter are returned, sorted by number. A state with
	 * a null filter, as after ShowMode NONE, yields an empty list.
	 */
	@NotNull
	public static List<GitHubPullRequest> getPullRequests(PullRequestQuery state) {
		return streamOfType(state, GitHubPullRequest.class)
				.filter(request -> request.isOpen() && state.filter != null && state.filter.matches(request))
				.sorted(
						Comparator.comparingLong(request -> request.getNumber())
				)
				.collect(Collectors.toList());
	}

	/**
	 * Guards the state field only. getState can read it without waiting for a synchronized method
	 * that is busy with a network call.
	 */
	private final Object lock = new Object();

	private PullRequestQuery state = PullRequestQuery.empty();

	@NotNull
	public PullRequestQuery getState() {
		return getStateSnapshot();
	}

	/**
	 * Read pull requests from a site result.
	 * @param siteResult to read pull requests from
	 * @return non-null list of pull requests
	 */
	public synchronized @NotNull List<GitHubPullRequest> fromResult(@NotNull SiteResult siteResult) throws IOException {
		// Items are merged into the cache before the flag is checked. A rejected result has still
		// updated the cache.
		final List<GitHubPullRequest> result = cacheAndPrune(siteResult.getItems());
		if (siteResult.isEnabled()) {
			throw new IOException("Query returns too many pull requests");
		}
		return result;
	}

	/**
	 * Queries a new state version from the hosting service.
	 *
	 * @param isDraftIncluded true, if pull requests in draft state shall be loaded
	 * @param mode determines which pull requests are selected by their assignee
	 * @param limit Optional limit passed to the search.
	 * @param service to query state from
	 * @param repositories to add. The addition is set-based and deduplicated.
	 */
	public synchronized void queryAndMerge(boolean isDraftIncluded, ShowMode mode, @Nullable Integer limit, @NotNull GitHubPullRequestService service, @NotNull List<RepoSettings> repositories) throws IOException {

		// User and repository info are fetched again only when the host name changes, a value is
		// missing, or the repository settings differ. Otherwise the values from the previous state
		// are reused.
		final PullRequestQuery previous = getStateSnapshot();
		final RepositoryInfo previousRepository = previous.repository;
		final AuthorIdentity previousUser = previous.user;

		final String serviceName = service.getSession().getHostName();

		final boolean isDifferentHoster = !Objects.equals(serviceName, previous.name);
		final AuthorIdentity currentUser =
				isDifferentHoster || previousUser == null
				?	service.getUser()
				:	previousUser;

		final RepositoryInfo currentRepository =
				isDifferentHoster ||
				previousRepository == null ||
				!Objects.equals(service.getRepository(), previousRepository.getRepoSettings())
				?	service.fetchRepositoryInfo()
				:	previousRepository;

		List<GitHubPullRequest> result = new ArrayList<>();

		final PullRequestFilter filter;
		// With NONE the filter is null and nothing is fetched. The stored state then carries a
		// null filter.
		switch (mode) {
			case NONE:
				filter	= null;
				break;
			case MINE:
				filter = PullRequestFilter.forUser(currentUser, false);
				break;
			case MINE_AND_UNASSIGNED:
				filter = PullRequestFilter.forUser(currentUser, true);
				break;
			case ALL:
				filter = PullRequestFilter.all();
				break;
			default:
				// Covers an enum constant that none of the cases above handle.
				throw new MatchException(null, null);
		}

		// Only read list of repositories if there is intent to operate on any of those
		boolean isTruncated = false;
		if (filter != null) {
			// The LinkedHashSet drops duplicate repositories and keeps their first order.
			for (RepoSettings localRepository : new LinkedHashSet<>(repositories)) {
				final GitHubPullRequestService actualService = service.forRepository(localRepository);
				final SiteResult localResult =
					fetchMatchingPullRequests(filter, isDraftIncluded, limit, actualService);

				result.addAll(localResult.getItems());
				isTruncated |= localResult.isEnabled();

				// If a parent is available, also include pull requests whose base is this repository.
				RepoSettings parentRepository = Nullables.map(currentRepository, r -> r.getParent());
				if (parentRepository != null) {
					final SiteResult parentResult =
						fetchMatchingPullRequests(filter, isDraftIncluded, limit, service.forRepository(parentRepository));
					for (GitHubPullRequest request : (List<GitHubPullRequest>) parentResult.getItems()) {
						if (Objects.equals(request.getBaseInfo().getSettings(), localRepository)) {
							result.add(request);
						}
					}
					isTruncated |= parentResult.isEnabled();
				}
			}
		}

		final boolean finalIsTruncated = isTruncated;
		// Name, user, repository and filter are replaced only after every fetch has succeeded. An
		// IOException keeps the previous values, though items fetched by then are already cached.
		updateState(i -> i.with(
				serviceName,
				finalIsTruncated,
				currentUser,
				currentRepository,
				filter));
	}

	public synchronized SiteResult fetchMatchingPullRequests(@Nullable PullRequestFilter filter, boolean isDraftIncluded, @Nullable Integer limit, @NotNull GitHubPullRequestService service) throws HttpStatusException {

		final ApiPair pair = service.searchOpenPullRequests(filter, RetryCounter.fromNullable(limit), isDraftIncluded);
		final SiteResult localResult = (SiteResult) pair.first;
		final RepositoryInfo repoInfo = (RepositoryInfo) pair.second;

		final List<GitHubPullRequest> remotePullRequests = new ArrayList<>(localResult.getItems());
		// Caches what the host returned. Closed requests are dropped from the cache at the same
		// time.
		cacheAndPrune(remotePullRequests);

		// Pull requests of this repository that pass the filter
		final RepoSettings repoSettings = repoInfo.getRepoSettings();
		final Predicate<GitHubPullRequest> isMatchingRepository = request -> {
			if (!repoSettings.equals(request.getRepoInfo().getSettings())) {
				return false;
			}
			return filter == null || filter.matches(request);
		};

		// Keys of the pull requests present on the host
		final Set<String> remoteKeys = remotePullRequests
				.stream()
				.map(request -> request.getKey())
				.collect(Collectors.toSet());

		// Check whether there are pull requests locally present, but not returned by the host
		final Set<String> localKeys = streamOf(GitHubPullRequest.class)
				.filter(isMatchingRepository)
				.map(request -> request.getKey())
				.collect(Collectors.toSet());

		// Keys cached locally but not returned by the host. If the commit check fails, the key is
		// left as it is. If the check passes but the pull request cannot be read, the entry is
		// removed. If it can be read, it is cached, or pruned when it is closed.
		for (String key : Lists.difference(localKeys, remoteKeys)) {
			try {
				service.verifyCommitExists(key);
			} catch (IOException e) {
				// Keys that cannot be verified are skipped.
				continue;
			}
			try {
				final GitHubPullRequest result = service.getPullRequest(key);
				cacheAndPrune(Collections.singletonList(result));
			} catch (IOException e) {
				updateState(i -> i.modify((pr, comments) -> pr.remove(key)));
			}
		}

		// Compose result
		final List<GitHubPullRequest> result = streamOf(GitHubPullRequest.class)
				.filter(isMatchingRepository)
				.sorted(Comparator.comparingLong(r -> r.getTimestamp()))
				.collect(Collectors.toList());

		return new SiteResult(result, localResult.isEnabled());
	}

	public synchronized List<Comment> fetchComments(@NotNull Set<GitHubPullRequest> pullRequests, @NotNull Function<GitHubPullRequest, ObjectId> remoteCommitIdReader, @Nullable Integer limit,
			@NotNull GitHubPullRequestService service) throws IOException {
		merge(service.addComments(pullRequests, remoteCommitIdReader, null, limit));
		// Returns every cached comment of the given requests, including comments cached by earlier
		// calls, sorted by timestamp.
		return streamOf(Comment.class)
			.filter(c -> pullRequests.contains(c.getPullRequest()))
			.sorted(Comparator.comparingLong(c -> c.getTimestamp()))
			.collect(Collectors.toList());
	}

	/**
	 * Execute an operation. This will not update the cache until the update is successful.
	 *
	 * @param operation to execute
	 * @return non-null server-side, updated state of the share item that has been affected
	 */
	public synchronized @NotNull CachedEntry execute(@NotNull PullRequestOperation operation, @NotNull GitHubPullRequestService service) throws IOException {
		// If run throws, the cache is untouched. On success the result replaces the cached entry
		// directly, without the date checks in merge.
		final CachedEntry result = (CachedEntry) operation.run(service);
		updateState(current -> current.modify((pr, comments) -> pr.put(result.getKey(), result)));
		return result;
	}

	/**
	 * Execute a call whose result is not cached.
	 */
	public synchronized void execute(@NotNull PullRequestCall call, @NotNull GitHubPullRequestService service) throws IOException {
		call.run(service);
	}

	/**
	 * Execute an operation and cache its result, if it is a state entry.
	 */
	public synchronized Object update(@NotNull PullRequestOperation operation, @NotNull GitHubPullRequestService service) throws IOException {
		// Results that are not a CachedEntry are returned without caching. A CachedEntry goes
		// through merge, so a newer cached or deleted entry can win over it.
		final Object result = operation.run(service);
		if (result instanceof CachedEntry) {
			merge(Collections.singletonList((CachedEntry) result));
		}
		return result;
	}

	/**
	 * Returns every merged entry, including closed ones, even though closed ones are removed from
	 * the cache. Each returned entry is the very instance the cache holds, which the identity
	 * check relies on.
	 */
	private List<GitHubPullRequest> cacheAndPrune(List<GitHubPullRequest> items) {
		final List<GitHubPullRequest> result = merge(items);
		updateState(x -> x.modify((_items, comments) -> result.forEach(request -> {
			if (!request.isOpen()) {
				Assertions.check(_items.remove(request.getKey()) == request);
			}
		})));
		return result;
	}

	/**
	 * Merge items to the internal cache, with this particular order:
	 * <ol>
	 *	 <li>If a node has a deleted state that is more recent than the node of the list, it is skipped.</li>
	 *	 <li>Otherwise: If a node exists in the internal cache as well as the list, OF WHICH the former was refreshed AFTER the date in the list, the node of the internal cache is transfered unchanged.</li>
	 *	 <li>Otherwise: the node of the list is transfered unchanged and stored in the internal cache.</li>
	 * </ol>
	 * @param items to merge
	 * @return non-null list of merged items.
	 */
	@SuppressWarnings("unchecked")
	private @NotNull <T extends CachedEntry> List<T> merge(List<T> items) {
		final ArrayList<T> result = new ArrayList<>();
		updateState(x -> x.modify((_items, comments) -> {
			for (T remote : items) {
				final String key = remote.getKey();

				final CachedEntry ghost = comments.get(key);
				// A deleted entry wins only when it is strictly newer. When the dates are equal,
				// the queried entry is taken.
				if (ghost != null && ghost.getDate().after(remote.getDate())) {
					LOG.info("Preserving existing, deleted state for node '" + key + "' which seems to be equally recent as the queried state.");
					continue;
				}

				final CachedEntry local = _items.get(key);
				// The cached entry wins only when it is strictly newer. It goes into the result
				// but is not stored again.
				if (local != null && local.getDate().after(remote.getDate())) {
					LOG.info("Preserving existing, cached state for node '" + key + "' which seems to be more recent than queried state.");
					result.add((T) local);
					continue;
				}

				// An entry skipped because of a deleted entry appears neither in the result nor in
				// the cache.
				result.add(remote);
				_items.put(key, remote);
			}
		}));
		return result;
	}

	private @NotNull <T> Stream<T> streamOf(@NotNull Class<T> allowedClass) {
		return streamOfType(getStateSnapshot(), allowedClass);
	}

	/**
	 * Reads the reference under the lock. Callers keep working on this snapshot while later
	 * updates replace the field.
	 */
	private @NotNull PullRequestQuery getStateSnapshot() {
		synchronized (lock) {
			return state;
		}
	}

	/**
	 * The function runs under the lock, so updates happen one after another. A slow function holds
	 * up every reader of the state.
	 */
	private void updateState(Function<PullRequestQuery, PullRequestQuery> function) {
		synchronized (lock) {
			state = function.apply(state);
		}
	}

	@SuppressWarnings("unchecked")
	private static @NotNull <T> Stream<T> streamOfType(@NotNull PullRequestQuery state, @NotNull Class<T> allowedClass) {
		// The cast holds because only instances of allowedClass pass the filter.
		final Stream<T> result = (Stream<T>) state.valueStream().filter(allowedClass::isInstance);
		return result;
	}
}
