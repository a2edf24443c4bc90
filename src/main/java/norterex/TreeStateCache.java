package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The entries of the index, arranged as a tree of directories, as the status scan compares them with the working tree.
 */
final class TreeStateCache {
	@NotNull
	private final DirEntry root = new DirEntry(FilePath.ROOT);
	// the second the index file was last written; entries of files changed since then may be racily clean
	private long indexSeconds;

	private TreeStateCache() {
	}

	/**
	 * Reads the index file; the stages of an unmerged path become one conflicted entry.
	 *
	 * Each entry is compared with the tree of the HEAD commit; the paths that only HEAD has become removed entries.
	 *
	 * @param sparse whether directory entries of a sparse index lie outside the sparse checkout
	 * @param head   the commit HEAD points to, null for an unborn branch
	 */
	@NotNull
	static TreeStateCache read(@NotNull Path indexFile, @NotNull ObjectIdFactory idFactory, boolean sparse, @NotNull Repository2 repo, @Nullable ObjectId head) throws GitException {
		final TreeStateCache cache = new TreeStateCache();
		try {
			cache.indexSeconds = Files.getLastModifiedTime(indexFile).to(TimeUnit.SECONDS);
		} catch (IOException e) {
			cache.indexSeconds = 0L;
		}
		final Map<FilePath, List<RefResult>> stages = new LinkedHashMap<>();
		final Map<FilePath, EntryInfo> infos = new LinkedHashMap<>();
		final Map<FilePath, GitlinkInfo> heads = readTree(repo, head);
		final List<String> sparseDirs = new ArrayList<>();
		IndexWalker.walk(indexFile, (rawPath, size, id, assumeValid, filePath, extended, skipWorktree, intentToAdd, mode, created, modified, stage, ino) -> {
			if (mode == ObjectType.TREE) {
				final FilePath dirPath = FilePath.of(filePath.getPath().replaceAll("/+$", ""));
				sparseDirs.add(dirPath.getPath() + "/");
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
			final GitlinkInfo headEntry = heads.remove(path);
			final StatusCode status;
			if (!pathStages.isEmpty()) {
				status = StatusCode.CONFLICTED;
			} else if (headEntry == null) {
				status = StatusCode.ADDED;
			} else {
				status = headEntry.getHead().equals(info.getIndexId()) && headEntry.getMode() == info.getType() ? StatusCode.UNMODIFIED : StatusCode.MODIFIED;
			}
			cache.addFile(new IndexEntry(path, kindOf(info.getType()), info, headEntry, status, pathStages));
		});
		heads.forEach((path, headEntry) -> {
			// a directory of a sparse index stands for the HEAD files below it
			if (sparseDirs.stream().noneMatch(dir -> path.getPath().startsWith(dir))) {
				cache.addFile(new IndexEntry(path, kindOf(headEntry.getMode()), null, headEntry, StatusCode.REMOVED, List.of()));
			}
		});
		return cache;
	}

	@NotNull
	private static Map<FilePath, GitlinkInfo> readTree(@NotNull Repository2 repo, @Nullable ObjectId head) throws GitException {
		final Map<FilePath, GitlinkInfo> entries = new LinkedHashMap<>();
		if (head == null) {
			return entries;
		}
		final TreeWalker walker = repo.createRevWalk(false, repo.getCommit(head).getTreeId());
		while (walker.next()) {
			entries.put(FilePath.of(walker.getPath()), new GitlinkInfo(Assertions.notNull(walker.getId(0)), walker.getMode(0)));
		}
		return entries;
	}

	// the scan reports symbolic links as files
	@NotNull
	private static EntryKind kindOf(@Nullable ObjectType type) {
		return type == ObjectType.GITLINK ? EntryKind.submodule : EntryKind.file;
	}

	private void addFile(@NotNull IndexEntry entry) {
		final FilePath parent = entry.getFilePath().getParent();
		getOrAddDir(parent != null ? parent : FilePath.ROOT).addFile(entry.getFilePath().getName(), entry);
	}

	long getIndexSeconds() {
		return indexSeconds;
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
