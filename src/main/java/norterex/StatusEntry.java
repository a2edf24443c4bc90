package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file's entry in the index: its path, the data of its index entry and its state against HEAD.
 */
public class StatusEntry {
	@NotNull
	private final FilePath filePath;
	@Nullable
	private final EntryInfo info;
	@Nullable
	private final GitlinkInfo gitlink;
	@Nullable
	private final StatusCode status;

	public StatusEntry(@NotNull FilePath filePath, @Nullable EntryInfo info, @Nullable GitlinkInfo gitlink, @Nullable StatusCode status) {
		this.filePath = filePath;
		this.info = info;
		this.gitlink = gitlink;
		this.status = status;
	}

	@NotNull
	public FilePath getFilePath() {
		return filePath;
	}

	@NotNull
	public FilePath getPath() {
		return filePath;
	}

	@Nullable
	public EntryInfo getInfo() {
		return info;
	}

	@Nullable
	public GitlinkInfo getGitlink() {
		return gitlink;
	}

	/** The state against HEAD, null where the entry was not compared with HEAD. */
	@Nullable
	public StatusCode getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return filePath + (status != null ? " " + status : "");
	}
}
