/*
 * Builds the mini-log for a model: nodes walked from the model's commit along first parents, each
 * flagged as pushable, pinned or current. buildTree runs inside a read of the repository store. It
 * computes a pushable set from the branch comparison or push status, and a pinned set from
 * selected refs. Their union is the set of commits the walk must cover. While each next commit is
 * in that set, the walk may reach the configured maximum; once one is not, at most 10 more nodes
 * follow. The pinned set is kept with the nodes.
 */
package norterex;

import com.miratra.q.core.prop.SettingsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefTreeView {
	/**
	 * getInt is called on every buildTree, so a changed setting applies to the next tree built.
	 */
	private static final SettingsProvider maxCommitsProp = new MiniLogMaxCommitsProp();

	@NotNull
	public static RefTreeView buildTree(@NotNull Model model, @NotNull RepoSnapshot snapshot, @NotNull RefComparator refComparator, @NotNull Repository2 repository) throws GitException {
		RefTreeView view = snapshot.repoStore.read(status -> {
			ObjectId id = model.getCommitId();
			// Without a commit the view has no nodes and no pinned set.
			if (id == null) {
				return new RefTreeView(Collections.emptyList(), null);
			}

			CommitInfoCache cache = new CommitInfoCache(snapshot.store, repository);

			// determine the pushable commits starting at id
			Set pushable = collectPushable(id, model, status);

			// determine the commits covered by the selected refs, or null if not applicable
			Set pinned = collectPinned(id, refComparator, model, status);

			// The walk removes entries from required; in the unpinned case pushable, possibly
			// unmodifiable from Set.copyOf, is copied into a HashSet so removals leave the
			// per-node flags intact.
			Set required = pinned != null ? Lists.union(pushable, pinned) : new HashSet<>(pushable);

			// determine the maximum number of "mini-log" commits to consider
			int maxCommits = required.isEmpty() ? 10 : maxCommitsProp.getInt();

			List nodes = new ArrayList<>();
			ObjectId nextId = id;

			while (nextId != null && maxCommits > 0) {
				CommitInfo4 info = cache.get(nextId);
				boolean selected = pinned != null && pinned.contains(nextId);
				CommitGraphNode commit = status.lookup(nextId, false);
				// A commit unknown to the walk state has no status, so it is neither pushable nor
				// unknown.
				PushState branchStatus = commit != null ? status.getStatus(commit) : null;
				// When pinned exists it alone decides membership, matching selected; otherwise a
				// commit counts if pushable or its push status is unknown.
				boolean inRegisteredSet = pinned != null ? pinned.contains(nextId) : (pushable.contains(nextId) || branchStatus == PushState.unknown);
				boolean currentCommit = Objects.equals(nextId, id);
				boolean pushableCommit = branchStatus == PushState.pushable;

				// The expanded flag receives pushable membership.
				nodes.add(new RefTreeNode(
						info,
						pushable.contains(nextId),
						selected,
						inRegisteredSet,
						currentCommit,
						pushableCommit
				));

				List parents = info.getParents();
				// Only the first parent is followed; a parentless commit ends the walk.
				nextId = parents.size() > 0 ? (ObjectId) parents.getFirst() : null;
				maxCommits--;
				// Example: required {P1,P2}, max 100, chain C→P1→P2→X. P1 and P2 are removed (99,
				// 98), X is absent so the limit becomes min(97,10)=10, giving 13 nodes at most.
				// With required empty the first step drops it and the limit becomes 9, giving 10
				// nodes.
				if (required != null && !required.remove(nextId)) {
					// if nextId was required, we remove it from the set and continue with the limit check
					// otherwise, the "required" set is dropped and the limit adjusted
					required = null;
					maxCommits = Math.min(maxCommits, 10);
				}
			}

			return new RefTreeView(nodes, pinned);
		});
		return view;
	}


	private final List nodes;

	@Nullable
	private final Set pinnedRefs;

	private RefTreeView(@NotNull List nodes, @Nullable Set pinnedRefs) {
		// The list is wrapped, not copied; buildTree keeps no other reference to it.
		this.nodes = Collections.unmodifiableList(nodes);
		this.pinnedRefs = pinnedRefs;
	}

	@NotNull
	public List getNodes() {
		return nodes;
	}

	@Nullable
	public Set getPinnedRefs() {
		return pinnedRefs;
	}

	@NotNull
	private static Set collectPushable(@NotNull ObjectId id, @NotNull Model model, @NotNull WalkState status) throws GitException {
		Branch branch = model.getBranch();
		ObjectId branchId = branch != null ? model.getRefState().resolveRef(branch) : null;

		if (branchId == null) {
			// collect pushable commits reachable from id
			List pushableRefs = new ArrayList<>();
			status.walk(Collections.singleton(id), (commit, s) -> {
				if (s.getStatus(commit) == PushState.pushable) {
					pushableRefs.add(commit.getId());
					return true;
				}
				return false;
			});
			return new HashSet<>(pushableRefs);
		}

		// otherwise compare id against the branch's commit
		ArrayList localCommits = new ArrayList<>();
		ArrayList remoteCommits = new ArrayList<>();

		// Only id's side of the comparison is returned; remoteCommits is filled and discarded.
		CommitComparator.collectDifferences(id, branchId, localCommits, remoteCommits, status.getCommitComparator());
		return Set.copyOf(localCommits);
	}

	@Nullable
	private static Set collectPinned(@NotNull ObjectId id, @NotNull RefComparator refComparator, @NotNull Model model, @NotNull WalkState status) throws GitException {
		Branch locals = model.getCurrentBranch();
		if (locals == null) {
			return null;
		}
		Set<Branch> selectedRefs = refComparator.getRefs();
		if (selectedRefs.isEmpty()) {
			// no refs were selected
			return null;
		}
		Set localBranches = refComparator.getBranches();
		if (!localBranches.contains(locals)) {
			return null;
		}

		RepoRefState refState = model.getRefState();

		// compare id against the commits of the selected refs
		List pinnedCommits = new ArrayList<>();
		CommitComparator commitComparator = status.getCommitComparator();
		// id is the first side, and each selected ref that resolves is a second side; unresolved
		// refs are skipped.
		commitComparator.addFirst(id);

		selectedRefs.stream()
				.map(ref -> ref.resolve(refState))
				.filter(oid -> oid != null)
				.forEach(oid -> commitComparator.addSecond(oid));

		// Only the first output list of collect is kept.
		commitComparator.collect(pinnedCommits, new ArrayList<>(), null, false);
		// The returned set is unmodifiable, so getPinnedRefs callers cannot change it.
		return Set.copyOf(pinnedCommits);
	}
}
