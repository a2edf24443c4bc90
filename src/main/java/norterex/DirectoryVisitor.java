/*
 * Serves as the FileVisitor for Files.walkFileTree. It matches each walked path against the index
 * entry of its parent directory, taken from the top of the path stack, and reports file and
 * submodule statuses through the scanner. preVisitDirectory decides whether to descend and pushes
 * the directory, and postVisitDirectory records index files and subdirectories the walk did not
 * meet as pending entries before popping it. walkFileTree calls postVisitDirectory only after a
 * preVisitDirectory that returned CONTINUE, which keeps the pushes and pops balanced. The stack,
 * visited set, counter and cancel flag are shared with the scan.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compares each directory and file of the working tree with the index as the walk meets it and reports its
 * status; the index entries that the walk does not meet are left as pending entries.
 */
final class DirectoryVisitor implements FileVisitor<Path> {
	@NotNull
	private final StatusScanner scanner;
	@NotNull
	private final Path root;
	@NotNull
	private final DirScan scan;
	@NotNull
	private final ChangeVisitor visitor;
	/**
	 * The top of the stack is the directory being walked, and its entry is the parent for the
	 * paths below it.
	 */
	@NotNull
	private final PathStack stack;
	private final boolean includeHidden;
	@NotNull
	private final ScanCounter counter;
	@NotNull
	private final ScanFilter ranges;
	/**
	 * Marks the index entries the walk met; postVisitDirectory lists the unmarked files as
	 * pending.
	 */
	@NotNull
	private final VisitedSet visited;
	@NotNull
	private final ChildCollector collector;
	@NotNull
	private final ResolveState state;
	/**
	 * Owned by the caller; this visitor only appends to it.
	 */
	@NotNull
	private final List<PendingEntry> pendingEntries;

	DirectoryVisitor(@NotNull StatusScanner scanner, @NotNull Path root, @NotNull DirScan scan, @NotNull ChangeVisitor visitor, @NotNull PathStack stack, boolean includeHidden, @NotNull ScanCounter counter, @NotNull ScanFilter ranges, @NotNull VisitedSet visited, @NotNull ChildCollector collector, @NotNull TraversalFlags flags, boolean linkedRoot, @NotNull Path originalRoot, @NotNull ResolveState state, @NotNull List<PendingEntry> pendingEntries) {
		this.scanner = scanner;
		this.root = root;
		this.scan = scan;
		this.visitor = visitor;
		this.stack = stack;
		this.includeHidden = includeHidden;
		this.counter = counter;
		this.ranges = ranges;
		this.visited = visited;
		this.collector = collector;
		this.state = state;
		this.pendingEntries = pendingEntries;
	}

	@Override
	public FileVisitResult preVisitDirectory(@NotNull Path dir, @NotNull BasicFileAttributes attrs) throws IOException {
		if (isCancelled()) {
			return FileVisitResult.TERMINATE;
		}
		// The root maps to FilePath.ROOT and the resolver's root entry rather than to a lookup in
		// a parent.
		final boolean isRoot = dir.equals(root);
		final FilePath path = isRoot ? FilePath.ROOT : stack.toFilePath(dir);
		final DirEntry parent = stack.getEntry();
		DirEntry entry = scan.entryResolver.getRoot();
		if (!isRoot) {
			final String name = dir.getFileName().toString();
			// A directory on disk can match a file entry of the index, as a submodule does.
			final IndexEntry indexEntry = parent != null ? parent.getFile(name) : null;
			entry = parent != null ? scan.entryResolver.resolve(parent, path, collector) : null;
			// Because && binds tighter than ||, a ".git" directory is always skipped, and a hidden
			// one only when hidden paths are excluded; both are skipped only if the index knows
			// nothing at the path.
			if (indexEntry == null && entry == null && (name.equals(".git") || !includeHidden && Files.isHidden(dir))) {
				return FileVisitResult.SKIP_SUBTREE;
			}
			if (indexEntry != null) {
				visited.mark(indexEntry, false);
				if (ranges.accepts(path, true)) {
					if (indexEntry.getKind() == EntryKind.submodule) {
						scanner.sendSubmoduleStatus(path, indexEntry, !scan.result.contains(path), scan, visitor);
					} else {
						sendFileStatus(path, FileInfo.of(attrs), indexEntry);
					}
				}
				// A submodule's contents are never walked, whether or not its path was in range.
				if (indexEntry.getKind() == EntryKind.submodule) {
					return FileVisitResult.SKIP_SUBTREE;
				}
			}
		}
		// A directory with no access and no range touching it is skipped; with access,
		// scanDirectory returning false also ends the descent.
		final AccessMode access = ranges.getAccess(path, false);
		if (access == null && !ranges.touches(path)) {
			return FileVisitResult.SKIP_SUBTREE;
		}
		if (access != null && !scanner.scanDirectory(path, null, List.of(), entry, access, true, false, scan, visitor)) {
			if (entry != null) {
				visited.mark(entry, true);
			}
			return FileVisitResult.SKIP_SUBTREE;
		}
		// When push refuses, the subtree is skipped, and since postVisitDirectory is then not
		// called, no pop is owed.
		if (!stack.push(dir, path, entry)) {
			return FileVisitResult.SKIP_SUBTREE;
		}
		state.session.enterDirectory(path);
		counter.directories++;
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFile(@NotNull Path file, @NotNull BasicFileAttributes attrs) throws IOException {
		if (isCancelled()) {
			return FileVisitResult.TERMINATE;
		}
		final FilePath path = stack.toFilePath(file);
		final DirEntry parent = stack.getEntry();
		final IndexEntry indexEntry = parent != null ? parent.getFile(file.getFileName().toString()) : null;
		if (indexEntry != null) {
			// The entry is marked before the hidden and range checks, so a tracked file outside
			// the ranges never becomes pending.
			visited.mark(indexEntry, false);
		} else if (!includeHidden && Files.isHidden(file)) {
			return FileVisitResult.CONTINUE;
		}
		if (!ranges.accepts(path, true)) {
			return FileVisitResult.CONTINUE;
		}
		// Only files inside the ranges are counted.
		counter.files++;
		// For an untracked file, any LFS expectation stored for its path is recorded.
		if (indexEntry == null && scan.stateResolver != null) {
			final LfsExpectation expectation = scan.lfsStore.getExpectation(path);
			if (expectation != null) {
				state.lfsStates.put(path, expectation);
			}
		}
		if (indexEntry != null && indexEntry.getKind() == EntryKind.submodule) {
			scanner.sendSubmoduleStatus(path, indexEntry, !scan.result.contains(path), scan, visitor);
		} else {
			sendFileStatus(path, FileInfo.of(attrs), indexEntry);
		}
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFileFailed(@NotNull Path file, @NotNull IOException exc) throws IOException {
		// Vanished, unreadable, looping or non-directory paths are passed over; any other error
		// aborts the walk.
		if (DirectoryWalker.isIgnorableError(file, exc)) {
			return FileVisitResult.CONTINUE;
		}
		throw exc;
	}

	@Override
	public FileVisitResult postVisitDirectory(@NotNull Path dir, @Nullable IOException exc) throws IOException {
		// An ignorable error still runs the pending and pop logic, so the stack stays balanced.
		if (exc != null && !DirectoryWalker.isIgnorableError(dir, exc)) {
			throw exc;
		}
		final FilePath path = stack.getPath();
		final DirEntry entry = stack.getEntry();
		if (entry != null) {
			// Files of the index not met in this directory, for example ones deleted from disk,
			// become pending file entries.
			for (IndexEntry file : entry.getFiles()) {
				if (!visited.isVisited(file, false)) {
					pendingEntries.add(new PendingEntry(path, entry, file.getFilePath(), file, null, false, false));
				}
			}
			// Subdirectories the collector does not hold become pending directory entries.
			for (DirEntry child : entry.getDirs()) {
				if (!collector.contains(child)) {
					pendingEntries.add(new PendingEntry(path, entry, child.getPath(), null, child, true, false));
				}
			}
		}
		state.session.leaveDirectory();
		stack.pop();
		// An empty stack after the pop means the root was just left, so the walk is done.
		if (stack.isEmpty() && StatusScanner.scannerLog.isDebugEnabled()) {
			StatusScanner.scannerLog.debug("Walked " + counter + " of " + root);
		}
		return FileVisitResult.CONTINUE;
	}

	/**
	 * Once the visitor reports a cancel, scan.cancellable stays true, and every later callback
	 * returns TERMINATE.
	 */
	private boolean isCancelled() {
		if (visitor.isCancelled()) {
			scan.cancellable = true;
		}
		return scan.cancellable;
	}

	/**
	 * FileVisitor methods may throw only IOException, so a GitException is wrapped and reaches the
	 * caller of walkFileTree.
	 */
	private void sendFileStatus(@NotNull FilePath path, @NotNull FileInfo info, @Nullable IndexEntry indexEntry) throws IOException {
		try {
			scanner.sendFileStatus(path, info, indexEntry, null, scan, !scan.result.contains(path), visitor);
		} catch (GitException e) {
			throw new IOException(e);
		}
	}
}
