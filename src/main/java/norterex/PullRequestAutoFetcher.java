/*
 * Refreshes a pull request state and, when auto-fetch is on, fetches pull request refs that are
 * not yet present locally. fetchMissing first refreshes the snapshot through the state provider.
 * It then walks the pull requests up to the configured limit, skipping local anchors, and uses
 * isAlreadyFetched to compare each ref commit's parents with the pull request's tag commits.
 * Missing anchors are announced through the notifier, then fetched and merged, and the pull
 * requests are reloaded from note refs and applied back to the state.
 */
package norterex;

import com.miratra.q.core.prop.SettingsProvider;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestAutoFetcher {
	private static final Logger LOG = LoggerFactory.getLogger("norterex.std.provider.fetch");
	/**
	 * Read once at class initialisation, so later changes to the setting do not reach this flag.
	 */
	public static final boolean AUTO_FETCH = new PullRequestAutoFetchProp().getBoolean();

	/**
	 * Kept as the provider rather than a number, so the limit is read again by getInt on each loop
	 * iteration.
	 */
	private static final SettingsProvider AUTO_FETCH_LIMIT = new PullRequestAutoFetchLimitProp();

	private final ProviderSession session;

	private final AbstractStateProvider fetcher;
	private final Provider provider;

	public PullRequestAutoFetcher(@NotNull AbstractStateProvider fetcher, @NotNull ProviderSession session, @NotNull Provider provider) {
		super();
		this.fetcher = fetcher;
		this.session = session;
		this.provider = provider;
	}

	@NotNull
	public RepoPullRequestState fetchMissing(@NotNull RepoPullRequestState state, @NotNull RepoRefState refs, @NotNull FetchNotifier notifier) throws GitException {
		// With no snapshot, or one without data, there is nothing to refresh and the state is
		// returned as given.
		if (state.getSnapshot() == null || !state.getSnapshot().hasData()) {
			return state;
		}

		RefTreeSnapshot snapshot = fetcher.refresh(state.getSnapshot());
		// A null refresh leaves the original state; a successful one is applied before the
		// auto-fetch check, so it is kept even when auto-fetch is off.
		if (snapshot == null) {
			return state;
		}
		state = state.withSnapshot(snapshot);
		if (!AUTO_FETCH) {
			return state;
		}
		RemoteDescriptor remoteConfig = session.getRemoteConfig();

		// try-with-resources closes the repository after fetching and reloading, also when a
		// GitException propagates.
		try (GitRepository gitRepo = session.getEnvironment()) {
			Repository2 repository = gitRepo.getRefDatabase().getRepository();

			// collect pull requests whose refs still need to be fetched
			List missingResults = new ArrayList<>();
			// n counts examined non-local pull requests, not missing ones; with a limit of 10, at
			// most the first 10 non-local entries are checked even if all are already fetched.
			int n = 0;
			for (GitHubPullRequest pullRequest : (List<GitHubPullRequest>) state.getItems()) {
				if (n >= AUTO_FETCH_LIMIT.getInt()) {
					break;
				}
				if (RefreshAnchor.isLocal(pullRequest.getAnchor())) {
					continue;
				}
				// commitId may be null, which isAlreadyFetched treats as not fetched.
				ObjectId commitId = Nullables.of(pullRequest.getRefData())
						.map(ref -> ref.getBranch())
						.map(name -> refs.objectIdOf(name))
						.get();
				// remote is passed as false, so only the local parent check applies here.
				if (!isAlreadyFetched(commitId, pullRequest.getAnchor(), false, refs, repository, remoteConfig)) {
					missingResults.add(pullRequest.getAnchor());
				}
				n++;
			}

			boolean missing = missingResults.size() > 0;
			if (missing) {
				// Listeners learn which refs will be fetched before the fetch starts.
				notifier.notifyFetchingRefs(missingResults.stream().map(pr -> PullRequestSummary.fetchRefFor((RefreshAnchor) pr)).toList());
				ProviderFetchRefresh.fetchAndMerge(missingResults, false, gitRepo, IgnoreOption.DEFAULT, provider, Progress.NONE);
				// After fetching, pull requests are reloaded from the repository's note refs and
				// applied onto the refreshed state.
				Map prs = BasePullRequestModel.loadPullRequests(NoteRefs.collect(repository, false), repository);
				state = fetcher.applyState(state, false, prs);
			}
		}

		return state;
	}

	/**
	 * Records a failure for path by delegating to the provider's markFailed, adding no handling of
	 * its own.
	 */
	public RepoPullRequestState applyPath(RepoPullRequestState state, Path path, GitException exception) {
		return fetcher.markFailed(state, path, exception);
	}

	/**
	 * Decides from the commit's parents: there must be one or two, the last equal to the
	 * repository info tag. Locally, one parent suffices for an inactive pull request, and two
	 * parents need the first equal to the ref's tag; e.g. parents [A, B], with A the ref tag and B
	 * the info tag, gives true.
	 */
	private static boolean isAlreadyFetched(@Nullable ObjectId commitId, @NotNull RefreshAnchor pullRequest, boolean remote, @NotNull RepoRefState refs, @NotNull Repository2 repository, @NotNull RemoteDescriptor remoteConfig) throws GitException {
		if (commitId == null) {
			// no commit is known for the pull request's ref
			return false;
		}

		List contributors = repository.getTree(commitId).getParents();

		// Zero parents or more than two never match the expected shape.
		if (contributors.isEmpty() || contributors.size() > 2) {
			return false;
		}
		// the last parent must match the pull request's tag
		if (!Objects.equals(contributors.getLast(), pullRequest.getRepositoryInfo().getTag().getId())) {
			return false;
		}

		// With one parent the first and last coincide, so the tag match already holds and the
		// outcome rests on isActive.
		if (!remote) {
			// local

			if (contributors.size() == 1 && !pullRequest.isActive() && Objects.equals(contributors.getFirst(), pullRequest.getRepositoryInfo().getTag().getId())) {
				return true;
			}
			if (contributors.size() == 2 && Objects.equals(contributors.getFirst(), pullRequest.getRef().getTag().getId())) {
				return true;
			}
			return false;
		}

		// remote

		TargetRef remoteRef = pullRequest.getRef();
		// A remote name differing from the session's configured remote is logged and reported as
		// fetched, so nothing is fetched for it.
		if (!Objects.equals(remoteRef.getRemoteName(), remoteConfig.getRemote().getName())) {
			// we don't know about this remote and don't do any fetching, return "all good"
			LOG.info(" ... can't find remote entry for pull request #" + remoteRef.getRemoteName());
			return true;
		}

		// The remote-tracking branch is built from the configured remote name and the ref's
		// branch, then resolved in refs' database.
		Branch branch = Branch.create(remoteConfig.getRemoteName(), remoteRef.getBranch());
		ObjectId remoteId = refs.getRefDatabase().getObjectId(branch);
		// the remote head must be the first parent
		return contributors.size() == 2 && Objects.equals(remoteId, contributors.getFirst());
	}
}
