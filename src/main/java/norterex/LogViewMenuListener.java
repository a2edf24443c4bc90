/*
 * Builds the graph's context menu: a copy command for the selected commit ids when enabled, the
 * graph view's commit actions, provider actions for a single selected commit, then the
 * contributor's entries; nothing once the window is disposed.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The context menu of the log window's graph: copies the ids of the selected commits.
 */
final class LogViewMenuListener implements PopupMenuProvider {
	private final LogView view;
	private final boolean showCopy;
	@Nullable private final PopupMenuProvider contributor;

	LogViewMenuListener (@NotNull LogView view, @NotNull Object appContext, @NotNull ActionHook hook, @NotNull ActionHookCallback callback,
	                     boolean showCopy, @Nullable PopupMenuProvider contributor) {
		this.view = view;
		this.showCopy = showCopy;
		this.contributor = contributor;
	}

	@Override
	public void fillMenu (@NotNull MenuBuilder menu) {
		if (view.isDisposed ()) {
			return;
		}
		final List<String> ids = new ArrayList<> ();
		for (Object commit : view.logPresenter.getGraphView ().getSelectedCommits ()) {
			// Treats every selected graph item as a CommitChange; the ids are joined with newlines
			// when copied.
			ids.add (((CommitChange) commit).getCommitId ().name ());
		}
		if (showCopy && !ids.isEmpty ()) {
			menu.add (new Command (Translations.get ("Copy Commit Id")) {
				@Override
				protected void run () {
					UiThread.copyText (String.join ("\n", ids));
				}
			});
		}
		view.logPresenter.getGraphView ().runCommitActions (menu::add);
		final Model model = view.getCurrentModel ();
		final Set<?> selected = view.logPresenter.getGraphView ().getSelectedCommits ();
		// Provider actions are looked up only when a current model exists and exactly one commit
		// is selected.
		if (model != null && selected.size () == 1) {
			for (Object action : view.providerRouter.findMatches (model, (CommitChange) selected.iterator ().next ())) {
				menu.add ((Command) action);
			}
		}
		if (contributor != null) {
			contributor.fillMenu (menu);
		}
	}
}
