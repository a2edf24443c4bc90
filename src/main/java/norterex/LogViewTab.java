/*
 * Builds the tab's control, a single-select list of the names of the view's repositories that are
 * FileStatus entries. The list refills whenever the repository list gains or loses an item or the
 * log tree's active entry changes. A default selection, such as a double-click or Enter, opens the
 * chosen repository.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The tab of the log window that lists the open repositories; choosing one activates it.
 */
final class LogViewTab extends TabView {
	@NotNull
	private final LogView view;

	LogViewTab (@NotNull LogView view, @NotNull String id, @NotNull String title, @NotNull TabSelection tabSelection) {
		super (id, Translations.get (title), tabSelection);
		this.view = view;
	}

	@NotNull
	@Override
	protected Control createControl (@NotNull Composite parent) {
		final org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List (parent, SWT.SINGLE | SWT.V_SCROLL);
		// Row i of the widget always shows shown.get(i); fill rebuilds both together, so a
		// selection index maps straight to its entry.
		final List<FileStatus> shown = new ArrayList<> ();
		final Runnable fill = () -> {
			// Refills are queued on the UI thread and may arrive after the widget is gone.
			if (list.isDisposed ()) {
				return;
			}
			shown.clear ();
			list.removeAll ();
			for (Object repository : view.getRepositories ()) {
				if (repository instanceof FileStatus status) {
					shown.add (status);
					list.add (status.getName ());
				}
			}
		};
		fill.run ();
		final RefreshEventListener listener = new RefreshEventListener () {
			@Override
			public void onItemAdded (@NotNull RepositoryNode item) {
				UiThread.asyncExec (fill);
			}

			@Override
			public void onItemRemoved (@NotNull RepositoryNode item) {
				UiThread.asyncExec (fill);
			}
		};
		view.appContext.getRepositoryList ().addListener (listener);
		view.logTree.addActiveChangeListener (() -> UiThread.asyncExec (fill));
		list.addDisposeListener (e -> view.appContext.getRepositoryList ().removeListener (listener));
		list.addListener (SWT.DefaultSelection, e -> {
			final int index = list.getSelectionIndex ();
			// The index is -1 when no row is selected.
			if (index >= 0 && index < shown.size ()) {
				final FileStatus status = shown.get (index);
				view.openRepositories (Set.of (status), status, false, true);
			}
		});
		return list;
	}
}
