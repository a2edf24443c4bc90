package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The entries of the index, arranged as a tree of directories, as the status scan compares them with the working tree.
 */
final class TreeStateCache {
	@NotNull
	private final DirEntry root = new DirEntry(FilePath.ROOT);

	private TreeStateCache() {
	}

	/**
	 * Reads the index file; the stages of an unmerged path become one conflicted entry.
	 *
	 * @param sparse whether directory entries of a sparse index lie outside the sparse checkout
	 */
	@NotNull
	static TreeStateCache read(@NotNull Path indexFile, @NotNull ObjectIdFactory idFactory, boolean sparse) {
		final TreeStateCache cache = new TreeStateCache();
		final Map<FilePath, List<RefResult>> stages = new LinkedHashMap<>();
		final Map<FilePath, EntryInfo> infos = new LinkedHashMap<>();
		IndexWalker.walk(indexFile, (rawPath, size, id, assumeValid, filePath, extended, skipWorktree, intentToAdd, mode, created, modified, stage, ino) -> {
			if (mode == ObjectType.TREE) {
				final FilePath dirPath = FilePath.of(filePath.getPath().replaceAll("/+$", ""));
				cache.getOrAddDir(dirPath).setInfo(new EntryInfo(id, mode, 0L, 0, assumeValid, skipWorktree, sparse, null));
				return true;
			}
			if (stage == 0 || !infos.containsKey(filePath) || stage == RefKind.OURS.ordinal()) {
				infos.put(filePath, new EntryInfo(intentToAdd ? null : id, mode, size, (int) (modified / 1000L), assumeValid, skipWorktree, false, null));
			}
			final List<RefResult> pathStages = stages.computeIfAbsent(filePath, p -> new ArrayList<>());
			if (stage != 0) {
				pathStages.add(new RefResult(filePath.getPath(), RefKind.values()[stage], mode.getMode(), id, skipWorktree));
			}
			return true;
		}, true, idFactory);
		infos.forEach((path, info) -> {
			final List<RefResult> pathStages = stages.get(path);
			final EntryKind kind = info.getType() == ObjectType.GITLINK ? EntryKind.submodule : info.getType() == ObjectType.SYMLINK ? EntryKind.symlink : EntryKind.file;
			final GitlinkInfo gitlink = kind == EntryKind.submodule && info.getIndexId() != null ? new GitlinkInfo(info.getIndexId()) : null;
			final IndexEntry entry = new IndexEntry(path, kind, info, gitlink, pathStages.isEmpty() ? null : StatusCode.CONFLICTED, pathStages);
			final FilePath parent = path.getParent();
			cache.getOrAddDir(parent != null ? parent : FilePath.ROOT).addFile(path.getName(), entry);
		});
		return cache;
	}

	@NotNull
	DirEntry getRoot() {
		return root;
	}

	@NotNull
	private DirEntry getOrAddDir(@NotNull FilePath path) {
		DirEntry dir = root;
		if (!path.isRoot()) {
			for (String segment : path.getSegments()) {
				dir = dir.getOrAddDir(segment);
			}
		}
		return dir;
	}

	/** The directory of the path below the parent directory, null if the index has none there. */
	@Nullable
	DirEntry resolve(@NotNull DirEntry parent, @NotNull FilePath path, @NotNull ChildCollector collector) {
		DirEntry dir = parent;
		if (!path.equals(parent.getPath())) {
			final String[] segments = path.getSegments();
			final int start = parent.getPath().isRoot() ? 0 : parent.getPath().getSegments().length;
			for (int i = start; i < segments.length && dir != null; i++) {
				dir = dir.getDir(segments[i]);
			}
		}
		if (dir != null) {
			collector.add(dir);
		}
		return dir;
	}

	/** The index entries at or below the path. */
	@NotNull
	List<IndexEntry> getMatching(@NotNull FilePath path) {
		final List<IndexEntry> result = new ArrayList<>();
		final DirEntry dir = resolve(root, path, new ChildCollector());
		if (dir != null) {
			collect(dir, result);
		} else {
			final FilePath parent = path.getParent();
			final DirEntry parentDir = parent != null ? resolve(root, parent, new ChildCollector()) : null;
			final IndexEntry file = parentDir != null ? parentDir.getFile(path.getName()) : null;
			if (file != null) {
				result.add(file);
			}
		}
		return result;
	}

	private static void collect(@NotNull DirEntry dir, @NotNull List<IndexEntry> result) {
		result.addAll(dir.getFiles());
		for (DirEntry child : dir.getDirs()) {
			collect(child, result);
		}
	}
}
