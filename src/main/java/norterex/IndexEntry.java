package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry of the index as met while scanning the working tree.
 */
public final class IndexEntry extends StatusEntry {
	@NotNull
	private final EntryKind kind;
	@NotNull
	private final List<RefResult> stages;

	public IndexEntry(@NotNull FilePath filePath, @NotNull EntryKind kind, @Nullable EntryInfo info, @Nullable GitlinkInfo gitlink) {
		this(filePath, kind, info, gitlink, null, List.of());
	}

	/** @param stages the conflict stages of an unmerged path, empty for a merged one */
	public IndexEntry(@NotNull FilePath filePath, @NotNull EntryKind kind, @Nullable EntryInfo info, @Nullable GitlinkInfo gitlink, @Nullable StatusCode status, @NotNull List<RefResult> stages) {
		super(filePath, info, gitlink, status);
		this.kind = kind;
		this.stages = stages;
	}

	@NotNull
	public List<RefResult> getStages() {
		return stages;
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
