package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The parents chosen for commits dropped onto the log: the commit they are dropped at (or near, keeping the parents
 * of the links at the drop row).
 */
final class ParentSelection {
	private final List<ObjectId> parents = new ArrayList<>();

	/** Whether the commits may get the commit (and the parents) as their new parents: none of them is dropped onto itself. */
	boolean selectWithParents(@NotNull List changeIds, @NotNull List parentIds, @NotNull CommitChange commit, boolean at) {
		if (changeIds.isEmpty() || changeIds.contains(commit.getId())) {
			return false;
		}
		for (Object id : parentIds) {
			if (changeIds.contains(id)) {
				return false;
			}
		}
		return at || !parentIds.isEmpty();
	}

	void applyParentSelection(@NotNull List changeIds, @NotNull List parentIds, @NotNull CommitChange commit, boolean at) {
		if (!selectWithParents(changeIds, parentIds, commit, at)) {
			return;
		}
		parents.clear();
		if (at) {
			parents.add(commit.getId());
		}
		for (Object id : parentIds) {
			parents.add((ObjectId) id);
		}
	}

	@NotNull
	List<ObjectId> getParents() {
		return List.copyOf(parents);
	}
}
