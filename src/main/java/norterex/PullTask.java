/*
 * Fetches, and optionally pulls, one repository as a background task, then reports how many
 * branches changed. perform checks the working tree unless the dirty-tree property allows it,
 * snapshots refs, fetches every configured remote with a URL or only remote.getRemote(), and
 * rereads refs. When a remote was given and pull is set, it also fast-forwards local branches that
 * are not checked out. When updateSubmodules is set as well, it deletes stale tracking branches,
 * then runs the FetchOperation and the submodule update. RemoteFetcher.afterFetch then runs for
 * each remote, and the before and after ref snapshots feed countBranchChanges, whose totals give
 * the output line and the result message.
 */
package norterex;

import com.miratra.norterex.AppContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullTask extends RepositoryTask implements Switchable {
	/**
	 * The value is read on every perform, so changing the property needs no restart.
	 */
	private static final com.miratra.q.core.prop.BooleanProperty allowDirtyProp = new AllowDirtyWorkingTreeProp();
	private static final Logger log = LoggerFactory.getLogger("norterex.std.pull");
	@Nullable
	private final RefStorage remote;
	private final CompletionCallback callback;
	private final AppContext appContext;
	private final boolean pull;
	private final boolean fetchAll;
	private final boolean updateSubmodules;
	private final UiContext uiContext;

	public PullTask(@NotNull RepoRef repo,
					@Nullable RefStorage remote,
					boolean pull,
					boolean fetchAll,
					boolean updateSubmodules,
					@Nullable CompletionCallback callback,
					@NotNull AppContext appContext,
					@NotNull UiContext uiContext) {
		super(repo);
		this.remote = remote;
		this.callback = callback;
		this.appContext = appContext;
		this.pull = pull;
		this.fetchAll = fetchAll;
		this.updateSubmodules = updateSubmodules;
		this.uiContext = uiContext;
	}

	@Override
	protected Result perform(@NotNull NodeHandle node,
							 @NotNull GitRepository repo,
							 @NotNull CommandOutputSink sink,
							 @NotNull ChangeNotifier notifier,
							 @NotNull Progress progress,
							 @NotNull CancelToken cancel) throws GitException {
		// The check guards pull runs only; fetch-only runs ignore the working tree state.
		if (this.pull && !allowDirtyProp.getValue()) {
			ensureCleanWorkingTree("pulling", repo);
		}

		PooledRepository handle = repo.openHandle();
		Repository2 gitRepository = handle.getRepository();
		RepositoryGitSettings branch = RepositoryGitSettings.load(handle);
		// A callback is required because MergeOperation.create below takes it; without one,
		// submodules are not updated after the pull.
		boolean pullSubmodules = this.pull && this.callback != null && MergeOperation.shouldUpdateSubmodules(branch);
		// This snapshot, taken before any fetch, is the baseline for the branch updates and the
		// change counts.
		RepoRefState refsBefore = ModelRefresh.readRefs(gitRepository);
		OutputMode mode = sink.getOutputMode();
		FetchOperation fetch;
		List<RefStorage> remotes;
		// With no remote, every remote is fetched and no pull step runs even if pull is set; pull
		// with fetchAll prepares the pull and fetches every remote; otherwise only
		// remote.getRemote() is fetched, with the pull prepared when pull is set.
		if (this.remote == null) {
			fetch = null;
			remotes = fetchAllRemotes(node, branch, repo, mode, progress);
		} else if (this.pull && this.fetchAll) {
			log.info("Fetch " + node + " (remote=" + this.remote + ";updateSubmodules=" + pullSubmodules + ";pull+fetchAll)");
			fetch = fetchAndSubmodules(repo);
			remotes = fetchAllRemotes(node, branch, repo, mode, progress);
		} else {
			log.info("Fetch " + node + " (remote=" + this.remote + ";updateSubmodules=" + pullSubmodules + ";pull=" + this.pull + ")");
			fetch = this.pull ? fetchAndSubmodules(repo) : null;
			RefStorage currentRemote = Assertions.notNull(this.remote.getRemote());
			remotes = Collections.singletonList(currentRemote);
			// Uses the first of two progress halves; the submodule update later in perform takes
			// the second half.
			fetchRemote(currentRemote, branch, repo, mode, ProgressRanges.subRange(progress, 0L, 2L));
		}

		// State is reopened before each reread of refs, here after fetching and again after the
		// post-fetch steps.
		gitRepository.reopenState();
		RepoRefState refsAfter = ModelRefresh.readRefs(gitRepository);
		if (fetch != null) {
			Worktree worktree = Worktree.fromSource(handle);
			CommitComparatorFactory comparator = CommitComparatorFactory.create(refsAfter.getRefDatabase(), new HashSet(refsBefore.getAllRefs()), gitRepository);
			// Local branches are moved before the FetchOperation and submodule update run, and are
			// compared against refs as they stood before the fetch.
			updateNonCheckedOutBranches(refsBefore, refsAfter, worktree, comparator, repo.createShowOperations(), mode);
			if (this.updateSubmodules) {
				removeObsoleteTracking(refsBefore, refsAfter, comparator, gitRepository, repo.createIndexOperations(), mode);
			}

			MergeOperation merge = pullSubmodules
					? MergeOperation.create(repo.getRepo(), false, ConfigReader.read(repo), this.callback, this.appContext)
					: null;
			fetch.run(repo, sink, this.uiContext, cancel);
			MergeOperation.update(merge, null, true, false, SubmoduleSyncMode.always, mode, notifier, ProgressRanges.subRange(progress, 1L, 2L), cancel);
		}

		// Each remote returned by the fetch phase gets afterFetch, including configured remotes
		// without a URL that were not fetched.
		Iterator remoteIt = remotes.iterator();

		while (remoteIt.hasNext()) {
			RefStorage remoteItem = (RefStorage) remoteIt.next();
			RemoteFetcher.afterFetch(remoteItem, node.getId(), notifier, repo, mode, progress);
		}

		gitRepository.reopenState();
		ParseResult changes = countBranchChanges(refsBefore, ModelRefresh.readRefs(gitRepository));
		// The fields hold added, removed and modified remote refs, then moved local branches; for
		// example, 2 added, 0 removed and 1 modified give branchesChanged 3, and one moved local
		// branch gives branchesPulled 1.
		int branchesChanged = (Integer) changes.first + (Integer) changes.second + (Integer) changes.third;
		int branchesPulled = (Integer) changes.fourth;
		String summary = "Fetched " + changes.first + " added, " + changes.second + " removed and " + changes.third + " modified branches, pulled " + branchesPulled + " branches";
		sink.println(summary);
		String resultMessage = buildSummary(branchesChanged, branchesPulled, this.pull);
		return new TaskResult(resultMessage, 3);
	}

	/**
	 * Always reports on; setOn changes nothing and returns false, so the task cannot be switched
	 * off.
	 */
	@Override
	public boolean isOn() {
		return true;
	}

	@Override
	public boolean setOn(boolean on) {
		return false;
	}

	@NotNull
	private static FetchOperation fetchAndSubmodules(@NotNull GitRepository repo) throws GitException {
		return FetchOperation.create(FetchSettings.defaults(), repo, null, null);
	}

	@NotNull
	private static List fetchAllRemotes(@NotNull NodeHandle node, RepositoryGitSettings branch, @NotNull GitRepository repo, OutputMode mode, @NotNull Progress progress) throws GitException {
		List<RefStorage> remotes = RemoteInfo.read(repo.openHandle()).getRemoteEntries();
		Iterator remoteIt = ((Iterable<RefStorage>) new ProgressIterable(remotes, progress)).iterator();

		while (true) {
			while (true) {
				if (!remoteIt.hasNext()) {
					return remotes;
				}

				RefStorage currentRemote = (RefStorage) remoteIt.next();
				if (currentRemote.getUrl() != null) {
					log.info("Fetch " + node + " (remote=" + currentRemote + ")");
					fetchRemote(currentRemote, branch, repo, mode, progress);
				}
			}
		}
	}

	/**
	 * All tags are fetched when the fetch-all-tags setting is on; submodule fetching follows the
	 * FETCH_SUBMODULES flag.
	 */
	private static void fetchRemote(RefStorage remote, RepositoryGitSettings branch, @NotNull GitRepository repo, OutputMode mode, @NotNull Progress progress) throws GitException {
		progress.setText(Translations.text("Fetching new commits from " + RefStorage.describe(remote)));
		MergeOutputHandler outputHandler = new MergeOutputHandler(mode, null, true);
		TagMode tagMode = branch.isFetchAllTags() ? TagMode.ALL : TagMode.DEFAULT;
		FetchCommand op = repo.createCheckoutOperations();
		boolean fetchSubmodules = branch.isEnabled(ConfigKey.FETCH_SUBMODULES);
		op.fetch(remote, null, fetchSubmodules, tagMode, false, 0, outputHandler, progress);
	}

	/**
	 * Fast-forwards each local branch other than HEAD to its upstream's new commit, skipping it
	 * when it has no upstream, when its upstream changed between snapshots, or when the local ref
	 * itself moved during the fetch. It is also skipped when the two had diverged before, are now
	 * equal, or would diverge, or when the branch is attached to a worktree.
	 */
	private static void updateNonCheckedOutBranches(@NotNull RepoRefState before, @NotNull RepoRefState after, @Nullable Worktree worktree, @NotNull CommitComparatorFactory comparator, @NotNull UpdateRefCommand update, @NotNull OutputMode mode) throws GitException {
		Iterator refIt = after.getRefNames().iterator();

		while (refIt.hasNext()) {
			Branch branch = (Branch) refIt.next();
			if (!branch.isLocal() || Objects.equals(branch, after.getHeadRef())) {
				continue;
			}

			Branch localBranch = branch;
			Branch afterTarget = after.resolveSymbolic(localBranch);
			if (afterTarget == null) {
				continue;
			}

			Branch beforeTarget = before.resolveSymbolic(localBranch);
			if (!Objects.equals(beforeTarget, afterTarget)) {
				log.warn("Tracked branch for '" + localBranch.getName() + "' changed from '" + Branch.nameOf(beforeTarget) + "' to '" + afterTarget.getName() + "', omitting update");
				continue;
			}

			ObjectId afterObjectId = after.resolveObjectId((NamedRef) localBranch);
			ObjectId beforeObjectId = before.resolveObjectId((NamedRef) localBranch);
			if (!Objects.equals(beforeObjectId, afterObjectId)) {
				log.warn("Local ref '" + localBranch.getName() + "' unexpectedly changed during fetch, omitting update");
				continue;
			}

			Relation beforeRelation = CommitComparator.compareRefs(before.resolveObjectId((NamedRef) afterTarget), beforeObjectId, comparator.build());
			if (beforeRelation != Relation.equal && beforeRelation != Relation.ahead && beforeRelation != Relation.behind) {
				log.warn("Tracked branch for '" + localBranch.getName() + "' is diverged from '" + afterTarget.getName() + "', omitting update");
				continue;
			}

			ObjectId afterRemoteObjectId = after.resolveObjectId((NamedRef) afterTarget);
			Relation afterRelation = CommitComparator.compareRefs(afterRemoteObjectId, afterObjectId, comparator.build());
			if (afterRelation == Relation.equal) {
				continue;
			}

			// If they were equal before, any unequal relation now leads to an update; otherwise
			// the relation must now be ahead. For example, behind before and ahead now updates,
			// but behind before and behind now is skipped.
			if (beforeRelation != Relation.equal && afterRelation != Relation.ahead) {
				log.warn("Tracked branch '" + afterTarget.getName() + "' for '" + localBranch.getName() + "' is now diverged, omitting update");
				continue;
			}

			if (worktree != null && worktree.getBranches().contains(localBranch)) {
				log.warn("Local branch '" + localBranch.getName() + "' is attached to a worktree, omitting update");
				continue;
			}

			// The local branch is set to the upstream's post-fetch commit, with a reflog-style
			// message.
			update.updateRef(localBranch, afterRemoteObjectId, "Pull, updating non-checked out branch", mode);
		}
	}

	/**
	 * Deletes local branches, other than HEAD, that had an upstream before the fetch and have none
	 * after. A branch is deleted only when its remaining commits are empty or none of them was
	 * authored by the current user.
	 */
	private static void removeObsoleteTracking(@NotNull RepoRefState before, @NotNull RepoRefState after, @NotNull CommitComparatorFactory comparator, @NotNull Repository2 repo, @NotNull BranchDelete delete, @NotNull OutputMode mode) throws GitException {
		Iterator refIt = after.getRefNames().iterator();

		while (refIt.hasNext()) {
			Branch branch = (Branch) refIt.next();
			if (!branch.isLocal() || Objects.equals(branch, after.getHeadRef())) {
				continue;
			}

			Branch afterTarget = after.resolveSymbolic(branch);
			Branch beforeTarget = before.resolveSymbolic(branch);
			if (afterTarget == null && beforeTarget != null) {
				boolean shouldRemove = false;
				if (isMerged(branch, after.getRefDatabase(), comparator)) {
					log.info("Obsolete tracking branch '" + branch.getName() + "' has been merged by at least one remote branch.");
					shouldRemove = true;
				} else if (hasUniqueAuthors(branch, after.getRefDatabase(), comparator, repo)) {
					log.info("Obsolete tracking branch '" + branch.getName() + "' has commits from different authors only.");
					shouldRemove = true;
				}

				if (shouldRemove) {
					delete.deleteBranch(branch, mode);
				}
			}
		}
	}

	/**
	 * An empty commit list from findRemoteCommits counts as merged.
	 */
	private static boolean isMerged(@NotNull Branch branch, @NotNull NoteRefs refs, @NotNull CommitComparatorFactory comparator) throws GitException {
		return findRemoteCommits(branch, refs, comparator).isEmpty();
	}

	/**
	 * Returns false as soon as one collected commit has the current user's name or email as
	 * author, and also when the current name or email is null. For example, a user with email a@x
	 * and a commit whose author email is a@x gives false even if the names differ.
	 */
	private static boolean hasUniqueAuthors(@NotNull Branch branch, @NotNull NoteRefs refs, @NotNull CommitComparatorFactory comparator, @NotNull Repository2 repo) throws GitException {
		PersonIdent currentAuthor = repo.createCurrentAuthor();
		String currentName = currentAuthor.getName();
		String currentEmail = currentAuthor.getEmail();
		if (currentName != null && currentEmail != null) {
			Iterator it = findRemoteCommits(branch, refs, comparator).iterator();

			CommitInfo4 info;
			do {
				if (!it.hasNext()) {
					return true;
				}

				ObjectId commitId = (ObjectId) it.next();
				info = repo.readTree(commitId);
			} while (!Objects.equals(currentName, info.getAuthorName()) && !Objects.equals(currentEmail, info.getAuthorEmail()));

			return false;
		} else {
			return false;
		}
	}

	/**
	 * The branch tip goes on the first side and every remote ref tip on the second; the commits
	 * the comparator then collects form the result list.
	 */
	private static List findRemoteCommits(Branch branch, @NotNull NoteRefs refs, @NotNull CommitComparatorFactory comparator) throws GitException {
		CommitComparator commitComparator = comparator.build();
		commitComparator.addFirst(refs.resolve(branch));
		Iterator refIt = refs.getRefs().iterator();

		while (refIt.hasNext()) {
			Branch other = (Branch) refIt.next();
			if (other.isRemoteRef()) {
				commitComparator.addSecond(refs.resolve(other));
			}
		}

		List<ObjectId> resultCommits = new ArrayList();
		commitComparator.collect(resultCommits, null, null, false);
		return resultCommits;
	}

	/**
	 * Returns added, removed and modified remote refs, moved local branches, and changed remote
	 * refs tracked by some local branch, in that order.
	 */
	private static ParseResult countBranchChanges(@NotNull RepoRefState before, @NotNull RepoRefState after) {
		int locallyMoved = 0;
		int remoteRemoved = 0;
		int remoteAdded = 0;
		int remoteModified = 0;
		int affectedTracking = 0;
		Set<Branch> trackingBranches = new HashSet();
		// The first pass runs over the union of both snapshots, so a local branch that exists in
		// only one snapshot still counts as moved.
		Iterator refIt = ((Set<Branch>) Lists.union(new Collection[]{after.getRefNames(), before.getRefNames()})).iterator();

		while (true) {
			while (true) {
				Branch branch;
				do {
					if (!refIt.hasNext()) {
						// Second pass: a remote ref present after the fetch counts as added when
						// it was absent before, and as modified when its commit differs.
						refIt = after.getRefNames().iterator();

						while (refIt.hasNext()) {
							branch = (Branch) refIt.next();
							if (branch.isRemoteRef()) {
								ObjectId afterObjectId = after.resolveObjectId((NamedRef) branch);
								ObjectId beforeObjectId = before.objectIdOf(branch);
								if (!Objects.equals(afterObjectId, beforeObjectId)) {
									if (beforeObjectId == null) {
										++remoteAdded;
									} else {
										++remoteModified;
									}

									if (trackingBranches.contains(branch)) {
										++affectedTracking;
									}
								}
							}
						}

						// Third pass: a remote ref that existed before but is gone after the fetch
						// counts as removed.
						refIt = before.getRefNames().iterator();

						while (true) {
							while (true) {
								do {
									if (!refIt.hasNext()) {
										return new ParseResult(remoteAdded, remoteRemoved, remoteModified, locallyMoved, affectedTracking);
									}

									branch = (Branch) refIt.next();
								} while (!branch.isRemoteRef());

								ObjectId afterObjectId = after.objectIdOf(branch);
								if (afterObjectId == null) {
									++remoteRemoved;
									if (trackingBranches.contains(branch)) {
										++affectedTracking;
									}
									// This break leaves only the inner loop; the outer loop
									// resumes with the next ref.
									break;
								}
							}
						}
					}

					branch = (Branch) refIt.next();
				} while (!branch.isLocal());

				if (!Objects.equals(after.objectIdOf(branch), before.objectIdOf(branch))) {
					++locallyMoved;
				}

				// Upstreams from both snapshots are collected, so a remote ref tracked before or
				// after the fetch counts toward affectedTracking; a branch without an upstream
				// adds null.
				trackingBranches.add(after.resolveSymbolic(branch));
				trackingBranches.add(before.resolveSymbolic(branch));
			}
		}
	}

	/**
	 * Pull runs report "Pulled" unless nothing was pulled but something changed, in which case
	 * they report "Fetched". For example, pull with changed 3 and pulled 0 gives "Fetched 3
	 * branches", pulled 1 gives "Pulled 1 branch", and both zero give "Pulled nothing new". Plural
	 * starts at 2.
	 */
	@NotNull
	private static String buildSummary(int branchesChanged, int branchesPulled, boolean pull) {
		StringBuilder s = new StringBuilder();

		int branches;
		if (pull) {
			if (branchesPulled == 0 && branchesChanged > 0) {
				s.append("Fetched");
				branches = branchesChanged;
			} else {
				s.append("Pulled");
				branches = branchesPulled;
			}
		} else {
			s.append("Fetched");
			branches = branchesChanged;
		}

		s.append(" ");
		if (pull) {
			if (branchesPulled == 0 && branchesChanged == 0) {
				s.append("nothing new");
			} else {
				s.append(branches).append(" ").append(branches >= 2 ? "branches" : "branch");
			}
		} else if (branchesChanged == 0) {
			s.append("nothing new");
		} else {
			s.append(branches).append(" ").append(branches >= 2 ? "branches" : "branch");
		}

		return s.toString();
	}
}
