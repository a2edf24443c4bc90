package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Merges the refs of the newer tables of a stack into the sorted refs of the oldest one: an entry of a newer table
 * hides the entry of the same name in the oldest table.
 */
final class RefCollection extends SortedRefMerger implements RemovableRefListener {
	@NotNull private final String refName;
	@NotNull private final RefEntryListener listener;

	RefCollection(@NotNull String refName, @NotNull RefEntryListener listener) {
		this.refName = refName;
		this.listener = listener;
	}

	@Override
	protected void processTable(@NotNull ReftableFile t) throws IOException {
		t.readRefs(refName, new RefCollectionWriter(this));
	}

	@Override
	protected void emit(@NotNull String name, @Nullable Object refEntry) throws IOException {
		if (refEntry instanceof DirectRefEntry direct) {
			listener.putRef(name, direct.objectId, direct.peeledId, direct.source);
		} else if (refEntry instanceof SymbolicRefEntry symbolic) {
			listener.putSymRef(name, symbolic.pointsTo, symbolic.source);
		}
	}

	@Override
	public void putRef(@NotNull String ref, @NotNull ObjectId objectId, @Nullable ObjectId peeledId, @NotNull Path source) throws IOException {
		if (advanceTo(ref)) {
			listener.putRef(ref, objectId, peeledId, source);
		}
	}

	@Override
	public void putSymRef(@NotNull String ref, @NotNull String pointsTo, @NotNull Path source) throws IOException {
		if (advanceTo(ref)) {
			listener.putSymRef(ref, pointsTo, source);
		}
	}

	@Override
	public void markDeleted(@NotNull String name) {
		try {
			advanceTo(name);
		} catch (IOException e) {
			throw new GitRuntimeException(e);
		}
	}
}
