package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An index entry or directory that the working tree walk did not meet; it is reported after the walk.
 */
final class PendingEntry {
	@NotNull
	final FilePath parentPath;
	@NotNull
	final DirEntry parent;
	@NotNull
	final FilePath path;
	@Nullable
	final IndexEntry indexEntry;
	@Nullable
	final DirEntry entry;
	/** Whether it stands for a whole directory rather than a single index entry. */
	final boolean ignored;
	final boolean special;

	PendingEntry(@NotNull FilePath parentPath, @NotNull DirEntry parent, @NotNull FilePath path, @Nullable IndexEntry indexEntry, @Nullable DirEntry entry, boolean ignored, boolean special) {
		this.parentPath = parentPath;
		this.parent = parent;
		this.path = path;
		this.indexEntry = indexEntry;
		this.entry = entry;
		this.ignored = ignored;
		this.special = special;
	}
}
