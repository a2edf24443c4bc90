package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A directory of the index: the entries of its files and its subdirectories.
 */
final class DirEntry {
	/** Receives either a file entry or a subdirectory; returns false to stop. */
	@FunctionalInterface
	interface ChildVisitor {
		boolean visit(@Nullable IndexEntry child, @Nullable DirEntry childGroup);
	}

	@NotNull
	private final FilePath path;
	private final Map<String, IndexEntry> files = new TreeMap<>();
	private final Map<String, DirEntry> dirs = new TreeMap<>();
	// the entry of a sparse index that stands for the whole directory
	@Nullable
	private EntryInfo info;

	DirEntry(@NotNull FilePath path) {
		this.path = path;
	}

	@NotNull
	FilePath getPath() {
		return path;
	}

	@NotNull
	List<FilePath> getPaths() {
		return List.of(path);
	}

	@Nullable
	EntryInfo getInfo() {
		return info;
	}

	void setInfo(@Nullable EntryInfo info) {
		this.info = info;
	}

	boolean isTracked() {
		return info != null || !files.isEmpty() || !dirs.isEmpty();
	}

	/** Whether the directory is left out of a sparse checkout, so the working tree does not hold it. */
	boolean isUntracked() {
		return info != null && info.isSkipWorktree();
	}

	@Nullable
	IndexEntry getFile(@NotNull String name) {
		return files.get(name);
	}

	@Nullable
	DirEntry getDir(@NotNull String name) {
		return dirs.get(name);
	}

	@NotNull
	Collection<IndexEntry> getFiles() {
		return files.values();
	}

	@NotNull
	Collection<DirEntry> getDirs() {
		return dirs.values();
	}

	void addFile(@NotNull String name, @NotNull IndexEntry entry) {
		files.put(name, entry);
	}

	@NotNull
	DirEntry getOrAddDir(@NotNull String name) {
		return dirs.computeIfAbsent(name, n -> new DirEntry(path.child(n)));
	}

	void visitChildren(@NotNull ChildVisitor visitor) {
		for (IndexEntry file : files.values()) {
			if (!visitor.visit(file, null)) {
				return;
			}
		}
		for (DirEntry dir : dirs.values()) {
			if (!visitor.visit(null, dir)) {
				return;
			}
		}
	}

	@Override
	public String toString() {
		return path + "/ (" + files.size() + " files, " + dirs.size() + " directories)";
	}
}
