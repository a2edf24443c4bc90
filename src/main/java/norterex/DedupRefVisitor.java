/*
 * Wraps another log visitor and filters both kinds of callback through a caller-supplied set of
 * update indexes.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Passes on only the first entry seen for each update index
class DedupRefVisitor implements ReftableLogVisitor {
	/**
	 * Shared with the caller: iterateRefs passes one set to the wrapper for every table, so an
	 * index forwarded from a later table is dropped when an earlier table repeats it.
	 */
	final Set seen;
	final ReftableLogVisitor delegate;

	DedupRefVisitor(final ReftableStore outer, final Set seen, final ReftableLogVisitor delegate) {
		this.seen = seen;
		this.delegate = delegate;
	}

	@Override
	public void visitFile(final long updateIndex, final @NotNull String name, final @NotNull Path path) {
		// Set.add returns false for an index already present, which skips the call; file and value
		// visits share the set, so a file visit at index 5 also blocks a later value visit at
		// index 5.
		if (seen.add(updateIndex)) delegate.visitFile(updateIndex, name, path);
	}

	@Override
	public void visitRefValue(long updateIndex, @NotNull String name, @Nullable ObjectId objectId,
							  @Nullable ObjectId peeledValue, @NotNull String userName,
							  @NotNull String emailString, long seconds, int tzOffset, @NotNull String message,
							  @NotNull Path file) {
		if (seen.add(updateIndex)) delegate.visitRefValue(updateIndex, name, objectId, peeledValue, userName,
				emailString, seconds, tzOffset, message, file);
	}
}
