/*
 * Merges entries gathered from several tables into a stream sorted by name alongside a caller's
 * own ordered walk. loadTables collects entries through the subclass's processTable and sorts
 * their names; advanceTo and drain then pass pending entries to emit in name order.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class SortedRefMerger {

	protected List pendingNames;
	protected Map pendingRefs;

	protected SortedRefMerger() {
	}

	protected final void loadTables(@NotNull final List tables) throws IOException {
		pendingRefs = new HashMap<>();
		// With no tables, pendingRefs is emptied but pendingNames keeps its earlier value.
		if (tables.isEmpty()) return;
		// Skips the first table and processes the rest from last to second.
		for (final ReftableFile r : (List<ReftableFile>) Lists.reversed(tables.subList(1, tables.size())))
			this.processTable(r);

		final List allNames = new ArrayList<>();
		// Names come from map keys, so each one appears once, and deleted names mapped to null are
		// included.
		pendingRefs.forEach((s, entry) -> allNames.add(s));
		Collections.sort(allNames);
		pendingNames = new LinkedList<>(allNames);
	}

	/**
	 * Emits pending names up to and including refName. It returns false only when refName itself
	 * was pending: with pending [a, c], advanceTo("b") emits a and returns true, then
	 * advanceTo("c") emits c and returns false.
	 */
	protected final boolean advanceTo(@NotNull final String refName) throws IOException {
		while (pendingNames.size() > 0) {
			final int cmp = ((String) pendingNames.getFirst()).compareTo(refName);
			if (cmp < 0) {
				this.emitNext();
			} else if (cmp == 0) {
				this.emitNext();
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * Emits every remaining pending name in sorted order.
	 */
	public void drain() throws IOException {
		while (pendingNames.size() > 0) {
			emitNext();
		}
	}

	protected abstract void processTable(@NotNull ReftableFile t) throws IOException;

	private void emitNext() throws IOException {
		// The smallest remaining name, since the list was sorted once and only shrinks from the
		// front.
		final String name_ = (String) pendingNames.removeFirst();
		final Object entry = pendingRefs.get(name_);
		this.emit(name_, entry);
		pendingNames.remove(name_);
	}

	protected abstract void emit(@NotNull String name, @Nullable Object refEntry) throws IOException;
}
