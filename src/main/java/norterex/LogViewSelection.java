package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What a load or refresh of the log is to read again: the changed paths, and whether the selection is kept.
 */
final class LogViewSelection implements GraphHook {
	static final LogViewSelection DEFAULT = new LogViewSelection(Set.of(RefreshEvent.ALL), false);

	LogViewSelection(@NotNull Collection events, boolean keepSelection) {
	}
}
