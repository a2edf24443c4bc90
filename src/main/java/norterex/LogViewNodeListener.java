package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Loads the log of a repository the log window's tree has opened, with the anchor of a pending open if it is for it.
 */
final class LogViewNodeListener implements LogTree.NodeListener {
	@NotNull
	private final LogView view;

	LogViewNodeListener (@NotNull LogView view) {
		this.view = view;
	}

	@Override
	public void nodeOpened (@NotNull LogTreeNode node, @NotNull LogSource tree, @NotNull LogTarget target) {
		final PendingOpen pending = view.pendingOpen;
		if (pending != null && pending.target ().getTopLevelPath ().equals (tree.getTopLevelPath ())) {
			view.pendingOpen = null;
			view.taskQueue.submit (view.createLoadTask (tree, pending.target (), pending.openMode (), pending.supplier (), true));
			return;
		}
		view.taskQueue.submit (view.createLoadTask (tree, target, LogOpenMode.DEFAULT, () -> null, false));
	}
}
