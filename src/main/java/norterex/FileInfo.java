package norterex;

import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the status scan found in the file system for a path: its kind, size and modification time.
 */
class FileInfo {
	@Nullable
	FileKind kind;
	/** Whether the entry is neither a plain file, a directory nor a symbolic link. */
	boolean special;
	/** The path under which the file is reported, set before it is compared with its index entry. */
	@Nullable
	FilePath resolvedPath;
	private final long size;
	private final long mtime;
	private final boolean exists;

	FileInfo(@Nullable FileKind kind, long size, long mtime, boolean exists) {
		this.kind = kind;
		this.size = size;
		this.mtime = mtime;
		this.exists = exists;
	}

	@NotNull
	static FileInfo of(@NotNull BasicFileAttributes attributes) {
		final FileKind kind = attributes.isSymbolicLink() ? FileKind.SYMLINK : attributes.isDirectory() ? FileKind.DIR : attributes.isRegularFile() ? FileKind.FILE : FileKind.UNKNOWN;
		final FileInfo info = new FileInfo(kind, attributes.size(), attributes.lastModifiedTime().toInstant().getEpochSecond() * 1_000_000_000L + attributes.lastModifiedTime().toInstant().getNano(), true);
		info.special = kind == FileKind.UNKNOWN;
		return info;
	}

	@Nullable
	FileKind getKind() {
		return kind;
	}

	boolean exists() {
		return exists;
	}

	long getSize() {
		return size;
	}

	/** The modification time in nanoseconds. */
	long getMtime() {
		return mtime;
	}
}
