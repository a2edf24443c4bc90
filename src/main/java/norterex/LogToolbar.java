/*
 * Keeps a tab folder whose items carry their TabView as data. A user's click and a selectTab call
 * both go through activate, which selects the tab, records its id, tracks the use and runs the tab
 * listeners. reset saves the selected id so that restoreSelection can return to it.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tab folder of the log window: its panels as tabs, the selected one and the listeners to a change of it.
 */
final class LogToolbar {
	@NotNull
	private final CTabFolder folder;
	@NotNull
	private final AppContext.UsageTracker usageTracker;
	private final List<TabView> tabs = new ArrayList<> ();
	/**
	 * A copy-on-write list lets a listener add another listener while activate is iterating,
	 * without a ConcurrentModificationException.
	 */
	private final List<Runnable> tabListeners = new CopyOnWriteArrayList<> ();
	@Nullable
	private String lastSelectedTab;

	LogToolbar (@NotNull Composite parent, int tabPosition, @NotNull AppContext.UsageTracker usageTracker) {
		this.usageTracker = usageTracker;
		// Only SWT.BOTTOM puts the tabs at the bottom; any other position value puts them on top.
		folder = new CTabFolder (parent, SWT.FLAT | (tabPosition == SWT.BOTTOM ? SWT.BOTTOM : SWT.TOP));
		folder.addListener (SWT.Selection, event -> {
			if (event.item != null && event.item.getData () instanceof TabView tab) {
				final Control control = ((CTabItem) event.item).getControl ();
				// The reallocation runs on a later turn of the event loop, and by then the tab's
				// control may already be disposed.
				folder.getDisplay ().asyncExec (() -> {
					if (!control.isDisposed ()) {
						PanelContainer.reallocate (control);
					}
				});
				activate (tab);
			}
		});
	}

	/** Applies the window settings to the tabs: the compact view mode draws them simple. */
	public void restore (@NotNull MainWindowSettings settings, @NotNull UiContext uiContext) {
		folder.setSimple (settings.getViewModeSetting ().getAsBoolean ());
	}

	public void addTab (@NotNull TabView tab) {
		tabs.add (tab);
		final CTabItem item = new CTabItem (folder, SWT.NONE);
		item.setText (tab.getTitle ());
		item.setData (tab);
		item.setControl (tab.createControl (folder));
	}

	@NotNull
	public Control getControl () {
		return folder;
	}

	@Nullable
	public String getSelectedTab () {
		// Reads the selection from the tabs themselves, not from the folder, and gives null when
		// no tab reports that it is selected.
		for (TabView tab : tabs) {
			if (tab.isSelected ()) {
				return tab.getId ();
			}
		}
		return null;
	}

	/**
	 * An id that matches no tab leaves both the selection and lastSelectedTab as they were.
	 */
	public void selectTab (@NotNull String id) {
		for (CTabItem item : folder.getItems ()) {
			if (item.getData () instanceof TabView tab && tab.getId ().equals (id)) {
				folder.setSelection (item);
				activate (tab);
				return;
			}
		}
	}

	public void addTabListener (@NotNull Runnable listener) {
		tabListeners.add (listener);
	}

	/** Selects the tab that was selected before the last reset, else the first one. */
	public void restoreSelection () {
		if (lastSelectedTab != null) {
			selectTab (lastSelectedTab);
		}
		else if (!tabs.isEmpty ()) {
			selectTab (tabs.get (0).getId ());
		}
	}

	public void reset () {
		final String selected = getSelectedTab ();
		if (!tabs.isEmpty () && !folder.isDisposed ()) {
			selectTab (tabs.get (0).getId ());
		}
		// This must come after selectTab. Activating the first tab sets lastSelectedTab to the
		// first tab's id, so the saved id has to overwrite it afterwards.
		if (selected != null) {
			lastSelectedTab = selected;
		}
	}

	private void activate (@NotNull TabView tab) {
		// Without this check, selecting the same tab again would count the use twice and notify
		// the listeners twice.
		if (tab.isSelected ()) {
			return;
		}
		tab.select ();
		lastSelectedTab = tab.getId ();
		usageTracker.track ("log.tab." + tab.getId ());
		for (Runnable listener : tabListeners) {
			listener.run ();
		}
	}
}
