package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What a load or refresh of the log is to read again: the changed paths, and whether the selection is kept.
 */
final class LogViewSelection {
	static final LogViewSelection DEFAULT = new LogViewSelection(Set.of(RefreshEvent.ALL), false);

	@NotNull
	private final Set<RefreshEvent> events;
	private final boolean keepSelection;

	LogViewSelection(@NotNull Collection events, boolean keepSelection) {
		this.events = Set.copyOf((Collection<RefreshEvent>) events);
		this.keepSelection = keepSelection;
	}

	@NotNull
	Set<RefreshEvent> getEvents() {
		return events;
	}

	boolean isKeepSelection() {
		return keepSelection;
	}
}
