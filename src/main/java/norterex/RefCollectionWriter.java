/*
 * Fills the pending-ref map of a RefCollection from listener callbacks. A deletion is stored as a
 * null value, and only the first entry written for a name is kept.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefCollectionWriter implements RemovableRefListener {
	final RefCollection state;

	RefCollectionWriter(RefCollection state) {
		this.state = state;
	}

	@Override
	public void markDeleted(@NotNull final String name) {
		// Later entries hide earlier entries
		if (!this.state.pendingRefs.containsKey(name)) this.state.pendingRefs.put(name, null);
	}

	@Override
	public void putRef(@NotNull final String ref, @NotNull final ObjectId objectId,
					   @Nullable final ObjectId peeledId, @NotNull final Path source) {
		// Later entries hide earlier entries
		if (!this.state.pendingRefs.containsKey(ref)) this.state.pendingRefs.put(ref, new DirectRefEntry(objectId, peeledId, source));
	}

	@Override
	public void putSymRef(@NotNull final String ref, @NotNull final String pointsTo, @NotNull final Path source) {
		// Later entries hide earlier entries
		if (!this.state.pendingRefs.containsKey(ref)) this.state.pendingRefs.put(ref, new SymbolicRefEntry(pointsTo, source));
	}
}
