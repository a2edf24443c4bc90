/*
 * Command that, on execute, reports a double-click to the listener only when exactly one commit is
 * selected, passing its id, ref name and ref type.
 */
package norterex;

import java.util.Set;

class LogDoubleClickAction extends Command {

	final DoubleClickListener doubleClickListener;

	final LogModel owner;

	LogDoubleClickAction(final LogModel logModel, final DoubleClickListener listener) {
		super();
		owner = logModel;
		doubleClickListener = listener;
	}

	@Override
	protected void execute() {
		// Set.copyOf drops duplicates and throws on null elements, so the size check counts
		// distinct commits.
		final Set selected = Set.copyOf(owner.getSelectedCommits());
		if (selected.size() == 1) {
			final CommitChange commit = (CommitChange) selected.iterator().next();
			doubleClickListener.notifyDoubleClick(commit.getCommitId(), null, commit.getRefName(), commit.getRefType());
		}
	}
}
