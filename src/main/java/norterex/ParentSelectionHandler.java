/*
 * Drop sink that delegates to a ParentSelection. Queries and inserts share one path: look up the
 * commit at lineNo, return false or do nothing when none exists, collect parent ids from the
 * commit node's rows at refLineNo when one is given, then pass the ids, parent ids, commit and an
 * at/near flag to the selector.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ParentSelectionHandler implements ListDropSink {

	final ParentSelection selector;

	final LogModel owner;

	ParentSelectionHandler(final LogModel logModel, final ParentSelection selectionModel) {
		owner = logModel;
		selector = selectionModel;
	}

	@Override
	public boolean canInsertAt(@NotNull final List selectedIds, final int lineNo) {
		// At-position checks carry no reference line, so the selector receives an empty parent
		// list.
		return select(selectedIds, lineNo, null, true);
	}

	@Override
	public boolean canInsertNear(@NotNull final List selectedIds, final int lineNo, final int refLineNo) {
		return select(selectedIds, lineNo, Integer.valueOf(refLineNo), false);
	}

	@Override
	public void insertAt(@NotNull final List selectedIds, final int lineNo) {
		applySelection(selectedIds, lineNo, null, true);
	}

	@Override
	public void insertNear(@NotNull final List selectedParentIds, final int lineNo, final int refLineNo) {
		// refLineNo is autoboxed to a non-null Integer, so applySelection always collects parent
		// ids for near inserts.
		applySelection(selectedParentIds, lineNo, refLineNo, false);
	}

	/**
	 * Collects the owner of each row the commit's node has at lineNo, in row order; no rows give
	 * an empty list.
	 */
	private List getParentIds(final int lineNo, final CommitChange commit) {
		final List ppIds = new ArrayList();

		for (final LinkableRow row : commit.getNode().getRows(lineNo)) {
			ppIds.add(row.getOwner());
		}

		return ppIds;
	}

	private boolean select(@NotNull final List changeIds, final int lineNo, @Nullable final Integer refLineNo, final boolean at) {
		final CommitChange commit = owner.commitMap.getCommit(lineNo);

		if (commit == null) {
			return false;
		}

		// Collections.emptyList is immutable, so adding to it in the at case would throw.
		final List sppIds = refLineNo != null ? getParentIds(refLineNo.intValue(), commit) : Collections.emptyList();

		return selector.selectWithParents(changeIds, sppIds, commit, at);
	}

	private void applySelection(@NotNull final List changeIds, final int lineNo, @Nullable final Integer refLineNo, final boolean at) {
		final CommitChange commit = owner.commitMap.getCommit(lineNo);

		if (commit == null) {
			return;
		}

		final List sppIds = refLineNo != null ? getParentIds(refLineNo.intValue(), commit) : Collections.emptyList();
		selector.applyParentSelection(changeIds, sppIds, commit, at);
	}
}
