package norterex;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which tab of a window is selected; the tabs report their selection here and the panels listen to it.
 */
public final class TabSelection {
	private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
	@Nullable
	private String selectedTabId;

	@Nullable
	public String getSelectedTabId() {
		return selectedTabId;
	}

	public void setSelectedTabId(@Nullable String tabId) {
		if (Objects.equals(selectedTabId, tabId)) {
			return;
		}
		selectedTabId = tabId;
		for (Runnable listener : listeners) {
			listener.run();
		}
	}

	public void addListener(@NotNull Runnable listener) {
		listeners.add(listener);
	}
}
