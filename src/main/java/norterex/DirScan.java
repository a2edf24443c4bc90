/*
 * Holds the state of one status scan of a working tree. The rules, resolvers, options, config and
 * timer are passed in and kept, while the result, the LFS expectations, the reported paths, a
 * counter and a cancel flag are filled in as the scan goes. The nested AttrFilter decides, file by
 * file, what differs between the working tree and the index entry. It flags special files at once
 * and counts a symlink or gitlink mismatch as a content change. It skips hashing when size and
 * mtime match and the entry's mtime is older than the index; otherwise it hashes the file through
 * the filter factory and compares object ids.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One status scan of a working tree: the rules and resolvers it works with and what it has found so far.
 */
final class DirScan {
	@NotNull
	final ScanFilter filter;
	@NotNull
	final ScanResult result = new ScanResult();
	@NotNull
	final GitIgnore ignoreRules;
	@Nullable
	final GitIgnore sparseRules;
	@NotNull
	final LfsStateProvider lfsStore;
	@Nullable
	final StateResolver stateResolver;
	/** The Git LFS expectations of the untracked files met. */
	@NotNull
	final Map<FilePath, LfsExpectation> lfsStates = new HashMap<>();
	@NotNull
	final TreeStateCache entryResolver;
	@NotNull
	final TreeStateCache repoResolver;
	@NotNull
	final ClientOptions pathResolver;
	@NotNull
	final GitConfigLocations config;
	@NotNull
	final ScanTimer timer;
	@NotNull
	final AttrFilter attrFilter;
	/** The paths reported, each mapped to itself. */
	@NotNull
	final Map<FilePath, FilePath> paths = new HashMap<>();
	int unversionedCount;
	/** Whether the scan was cancelled while it walked the working tree. */
	boolean cancellable;

	/**
	 * The one TreeStateCache serves as both entryResolver and repoResolver, and clientOptions
	 * serves as both pathResolver and the AttrFilter's root. The index time is read once here, so
	 * the AttrFilter uses that value for the whole scan.
	 */
	DirScan(@NotNull ScanFilter filter, @NotNull TreeStateCache treeStates, @NotNull GitIgnore ignoreRules, @Nullable GitIgnore sparseRules, @NotNull LfsStateProvider lfsStore, @Nullable StateResolver stateResolver, @NotNull StatusScanContext context, @NotNull ClientOptions clientOptions, @NotNull LfsStateMap lfsStateMap, @NotNull GitConfigLocations config, @NotNull ScanTimer timer) {
		this.filter = filter;
		this.entryResolver = treeStates;
		this.repoResolver = treeStates;
		this.ignoreRules = ignoreRules;
		this.sparseRules = sparseRules;
		this.lfsStore = lfsStore;
		this.stateResolver = stateResolver;
		this.pathResolver = clientOptions;
		this.config = config;
		this.timer = timer;
		this.attrFilter = new AttrFilter(clientOptions, context.getFilterFactory(), treeStates.getIndexSeconds());
	}

	@NotNull
	GitIgnore getIgnoreRules() {
		return ignoreRules;
	}

	/**
	 * Compares working tree files with their index entries.
	 */
	static final class AttrFilter {
		@NotNull
		private final ClientOptions root;
		@NotNull
		private final FilterFactory filterFactory;
		private final long indexSeconds;

		AttrFilter(@NotNull ClientOptions root, @NotNull FilterFactory filterFactory, long indexSeconds) {
			this.root = root;
			this.filterFactory = filterFactory;
			this.indexSeconds = indexSeconds;
		}

		/** What differs between the file and its index entry, null if nothing does. */
		@Nullable
		FilterResult filter(@NotNull StatusEntry entry, @NotNull FileInfo file, @NotNull ContentMode mode) throws IOException {
			// Special files return at once with only the first flag set, without looking at the
			// index entry or the disk.
			if (file.special) {
				return new FilterResult(true, false, false, false, false);
			}
			final EntryInfo info = entry.getInfo();
			// Without index info there is nothing to compare, so the file counts as unchanged.
			if (info == null) {
				return null;
			}
			// The resolved path, when present, is used instead of the entry's path, both to find
			// the file on disk and as the path given to the filter.
			final FilePath path = file.resolvedPath != null ? file.resolvedPath : entry.getFilePath();
			final Path disk = root.resolve(path);
			final boolean diskLink = file.getKind() == FileKind.SYMLINK;
			final boolean indexLink = info.getType() == ObjectType.SYMLINK;
			final boolean typeChanged = info.getType() == ObjectType.GITLINK;
			final boolean linkChanged = diskLink != indexLink;
			// The executable bit is compared only when neither side is a symlink and the OS is not
			// Windows.
			final boolean modeChanged = !diskLink && !indexLink && !OsUtil.isWindows() && (info.getType() == ObjectType.EXECUTABLE_FILE) != Files.isExecutable(disk);
			final boolean contentChanged;
			if (typeChanged || linkChanged) {
				contentChanged = true;
			} else if (file.getSize() == info.getSize() && file.getMtime() / 1_000_000_000L == info.getMtimeFlag() && info.getMtimeFlag() < indexSeconds) {
				contentChanged = false;
			} else {
				contentChanged = !Objects.equals(info.getIndexId(), hash(disk, diskLink, mode, path));
			}
			// A null result means nothing differs.
			return contentChanged || modeChanged || linkChanged || typeChanged ? new FilterResult(false, contentChanged, modeChanged, linkChanged, typeChanged) : null;
		}

		@Nullable
		private ObjectId hash(@NotNull Path disk, boolean link, @NotNull ContentMode mode, @NotNull FilePath path) throws IOException {
			if (link) {
				// A symlink is hashed by its target text, with backslashes turned into slashes and
				// encoded as UTF-8, so a link reads the same on every OS.
				final byte[] target = Files.readSymbolicLink(disk).toString().replace('\\', '/').getBytes(StandardCharsets.UTF_8);
				return filterFactory.apply(new ByteArrayInputStream(target), target.length, mode, path);
			}
			// The stream is closed after hashing, and the length passed is the file's size on
			// disk.
			try (InputStream in = Files.newInputStream(disk)) {
				return filterFactory.apply(in, Files.size(disk), mode, path);
			}
		}
	}
}
