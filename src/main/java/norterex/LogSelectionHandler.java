/*
 * Adapts link selection to the log model: every commit is accepted, and setting a link's selection
 * calls the owner's select with a mode chosen by the flag.
 */
package norterex;

class LogSelectionHandler implements LinkSelection {

	final LogModel owner;

	LogSelectionHandler(final LogModel logModel) {
		owner = logModel;
	}

	public boolean accepts(final CommitChange commit) {
		return true;
	}

	public void setSelected(final CommitChange commit, final boolean on) {
		// Selecting keeps the existing selection; deselecting uses SET mode.
		final SelectionMode mode = on ? SelectionMode.PRESERVE : SelectionMode.SET;
		owner.select(commit, on, mode);
	}

	@Override
	public void setSelected(final Linkable geometry, final boolean on) {
		setSelected((CommitChange) geometry, on);
	}

	@Override
	public boolean isSelected(final Linkable geometry) {
		// Because accepts always returns true, this reports every geometry as selected.
		return accepts((CommitChange) geometry);
	}
}
