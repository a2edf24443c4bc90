package norterex;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The index entries and directories that the status scan has already reported, kept apart for
 * those met as ignored (directory) entries and those met as tracked ones.
 */
final class VisitedSet {
	private final Set<Object> tracked = Collections.newSetFromMap(new IdentityHashMap<>());
	private final Set<Object> ignored = Collections.newSetFromMap(new IdentityHashMap<>());

	boolean isVisited(@NotNull Object entry, boolean ignored) {
		return (ignored ? this.ignored : tracked).contains(entry);
	}

	void mark(@NotNull Object entry, boolean ignored) {
		(ignored ? this.ignored : tracked).add(entry);
	}
}
