package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry of the index as met while scanning the working tree.
 */
public final class IndexEntry extends StatusEntry {
	@NotNull
	private final EntryKind kind;

	public IndexEntry(@NotNull FilePath filePath, @NotNull EntryKind kind, @Nullable EntryInfo info, @Nullable GitlinkInfo gitlink) {
		super(filePath, info, gitlink, null);
		this.kind = kind;
	}

	@NotNull
	public EntryKind getKind() {
		return kind;
	}

	@Override
	public String toString() {
		return getFilePath() + " (" + kind + ")";
	}
}
