package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The links of a commit's graph node to its parents.
 */
final class CommitLinks {
	@NotNull
	private final CommitChange commit;

	CommitLinks(@NotNull CommitChange commit) {
		this.commit = commit;
	}

	/** The links to the parents that pass the row: those from the commit's row down to the parent's row. */
	@NotNull
	List<LinkableRow> getRows(int row) {
		final List<LinkableRow> rows = new ArrayList<>();
		for (CommitChange parent : commit.getParents()) {
			if (commit.index() <= row && row <= parent.index()) {
				rows.add(new LinkableRow(parent.getId()));
			}
		}
		return rows;
	}
}
