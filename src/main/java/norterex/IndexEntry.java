package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry of the index as met while scanning the working tree.
 */
public final class IndexEntry {
	@NotNull
	private final FilePath filePath;
	@NotNull
	private final EntryKind kind;
	@Nullable
	private final EntryInfo info;
	@Nullable
	private final GitlinkInfo gitlink;

	public IndexEntry(@NotNull FilePath filePath, @NotNull EntryKind kind, @Nullable EntryInfo info, @Nullable GitlinkInfo gitlink) {
		this.filePath = filePath;
		this.kind = kind;
		this.info = info;
		this.gitlink = gitlink;
	}

	@NotNull
	public FilePath getFilePath() {
		return filePath;
	}

	@NotNull
	public EntryKind getKind() {
		return kind;
	}

	@Nullable
	public EntryInfo getInfo() {
		return info;
	}

	@Nullable
	public GitlinkInfo getGitlink() {
		return gitlink;
	}

	@Override
	public String toString() {
		return filePath + " (" + kind + ")";
	}
}
