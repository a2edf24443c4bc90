package norterex;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the index directories that were resolved while the working tree was walked.
 */
final class ChildCollector {
	private final Set<DirEntry> entries = Collections.newSetFromMap(new IdentityHashMap<>());

	void add(@NotNull DirEntry entry) {
		entries.add(entry);
	}

	boolean contains(@NotNull DirEntry entry) {
		return entries.contains(entry);
	}
}
