/*
 * Toolbar command tied to the entries of the current view's lane. It is enabled when the lane has
 * any entries and paints a badge counting the modified ones. It registers itself as a context
 * listener when constructed. On each context change, it recomputes the enabled flag and the count
 * on the UI thread, and it notifies only when the count changes. Clicking runs the refresh
 * callback. The drop-down lists entries sorted by name and opens the chosen one through the shared
 * ContextOpener.
 */
package norterex;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Toolbar item listing the submodules of the current repository, showing the number of modified ones.
 */
public final class SubmoduleMenuItemProvider extends Command implements Selectable, ToolbarItemPainter, ContextListener {
	/**
	 * Shared with SubmoduleMenuItem, which calls it to open the chosen entry.
	 */
	final ContextOpener listener;
	private final ActionHost context;
	private int modifiedCount;
	/**
	 * Starts as a no-op, so run() is callable before any callback is set.
	 */
	private Runnable refreshCallback = Callbacks.NO_OP;

	/**
	 * Constructs the item.
	 */
	public SubmoduleMenuItemProvider(@NotNull ContextOpener listener, @NotNull ActionHost context) {
		this.listener = listener;
		this.context = context;
		// Registers this instance so that contextChanged runs whenever the host's context changes.
		context.addListener(this);
	}

	@Override
	public void contextChanged() {
		UiThread.checkThread();
		RepositoryViewState cxt = this.context.getState().context;
		// Enabled when the lane has any entries at all. The count includes only those whose state
		// reports modified.
		setEnabled(!getModifiedSubmodules(cxt).isEmpty());
		setModifiedCount(countModified(cxt));
	}

	@Override
	public void setRefreshCallback(Runnable refreshCallback) {
		this.refreshCallback = refreshCallback;
	}

	@Override
	protected void run() {
		this.refreshCallback.run();
	}

	@Override
	public void fillMenu(@NotNull MenuBuilder menu) {
		RepositoryViewState context = this.context.getContext();
		if (context == null) {
			return;
		}
		Set submodules = getModifiedSubmodules(context);

		List sortedEntries = Lists.sorted(submodules, Comparator.comparing(Entries::getSortKey));
		// The second sort, by ref name, reorders the list after the sort-key sort, so the name
		// decides the final order.
		sortedEntries.sort(Comparators.comparing((Function<RepoEntry, String>) entry -> entry.getRef().getName()));

		for (RepoEntry submodule : (List<RepoEntry>) sortedEntries) {
			String name = submodule.getRef().getName();
			RepoEntryState state = submodule.getState();
			// Modified entries get a prefix, for example "* lib". Entries without state stay
			// listed but disabled.
			if (state != null && state.isModified()) {
				name = "* " + name;
			}
			Command item = new SubmoduleMenuItem(this, name, submodule);
			item.setEnabled(state != null);
			menu.add(item);
		}
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void draw(int x, int centeredY, int height, int width, int index, int partHeight, GC gc, Display display) {
		// No badge is drawn when the count is zero.
		if (this.modifiedCount != 0) {
			String text = Integer.toString(this.modifiedCount);
			int gcHeight = GcState.getFontHeight(display);
			PushCountLabel.drawCountLabel(text, x, centeredY, height, width, partHeight, gcHeight, isEnabled(), gc);
		}
	}

	@Override
	public @Nullable String getKey() {
		// Returns null for zero. Otherwise 1 gives "1 submodule modified" and 3 gives "3
		// submodules modified".
		if (this.modifiedCount == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(this.modifiedCount);
		sb.append(" submodule");
		if (this.modifiedCount > 1) {
			sb.append("s");
		}
		sb.append(" modified");
		return sb.toString();
	}

	private void setModifiedCount(int count) {
		// Equal counts return early, so listeners are notified only on a real change.
		if (count == this.modifiedCount) {
			return;
		}
		this.modifiedCount = count;
		notifyChanged();
	}

	private static int countModified(@Nullable RepositoryViewState context) {
		int result = 0;

		if (context != null) {
			Set submodules = getModifiedSubmodules(context);
			for (RepoEntry submodule : (Set<RepoEntry>) submodules) {
				RepoEntryState state = submodule.getState();
				if (state != null && state.isModified() ) {
					result++;
				}
			}
		}

		return result;
	}

	private static Set getModifiedSubmodules(@Nullable RepositoryViewState context) {
		// A null context or a view without a lane yields an empty set, which makes the count zero
		// and the item disabled.
		if (context == null) {
			return Set.of();
		}

		Lane lane = context.getLane();
		if (lane == null) {
			return Set.of();
		}
		return lane.getEntries();
	}
}
