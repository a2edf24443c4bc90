/*
 * Computes the working-tree status of a Git repository by walking its directories, matching each
 * path against index entries and reporting files, directories and submodules to a ChangeVisitor.
 * createScannerWithFlags builds a scanner through ScanBuilder. prepareScan then bundles ignore
 * rules, sparse rules, an LFS state provider and an LFS state lambda into a DirScan, and
 * sendStatus walks the tree with that DirScan. Deferred entries from the walk go through
 * traverseEntry, which recurses through scanDirectory and reports files through sendFileStatus and
 * emitFileStatus. The DirScan is the shared state: it holds the scan result, the reported paths
 * and the counters, so prepareScan must run before sendStatus, as scan does.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.BooleanPropertyDescriptor;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StatusScanner {
	/**
	 * Relative name of the LFS folder; hasLfsDir resolves it under the repository's admin
	 * directory.
	 */
	public static final FilePath lfsPath = FilePath.of("lfs");
	static final Logger scannerLog = LoggerFactory.getLogger("norterex.status.scanner");
	static final Logger traversalLog = LoggerFactory.getLogger("norterex.status.scanner.traversal");
	/**
	 * When set, traceSubmodule logs at info level each submodule status whose name or path ends
	 * with this value in lower case.
	 */
	private static final String tracePath = LicenseSettings.getString("status.tracePath", (String) null);
	static final BooleanPropertyDescriptor defaultIndexProp = new IndexProp();
	public static final BooleanPropertyDescriptor defaultBoolProp = new BoolProp();
	private static final BooleanProperty checkAssumeUnchangedProp = new CheckAssumeUnchangedProperty();
	/**
	 * Gates refreshIndex: only when this setting is true are LFS states updated before the index
	 * is returned.
	 */
	private static final boolean preUpdateIndexForLfs = LicenseSettings.getBoolean("status.preUpdateIndexForLfsRepositories", false);
	/**
	 * Turns on the sentPaths bookkeeping and its end-of-scan cross-check in sendStatus, and the
	 * real-path check in resolveRelativePath.
	 */
	static boolean assertionsEnabled = LicenseSettings.getBoolean("core.status.assertions", DebugFlags.isEnabled());
	private final boolean descendUntracked;
	private final long startTime;
	private final GitClient objectCache;
	private final ClientOptions repoResolver;
	private final Path repoPath;
	final StatusScanContext statusLogger;
	private final IndexFile index;
	private final ScanOptions scanOptions;
	private final boolean checkIgnored;
	final Boolean forceUpdate;
	private final GitConfigLocations configReader;
	/**
	 * Raises logMessage output from debug to info and makes isLogEnabled report true whatever the
	 * logger level.
	 */
	private static boolean verboseLogging;
	/**
	 * Names of every file event delivered while assertions are enabled; sendStatus checks that
	 * each one is also in the scan result.
	 */
	private final Set sentPaths;
	private final boolean includeHidden;
	private final Path excludesFile;
	final Repository2 repository;
	private final Config gitConfig;
	private final Path indexPath;
	private final LockResolver filterLookup;
	private final ScanFilter initializedRanges;
	final LfsStateMap lfsStateMap;
	private final TreeStateCache treeStates;
	private final ObjectIdFactory idFactory;

	public static void enableAssertions() {
		assertionsEnabled = true;
	}

	public static void enableVerbose() {
		verboseLogging = true;
	}

	public static StatusScanner createScanner(@NotNull ScanSpec spec, @NotNull ScanContext context) {
		boolean hidden = defaultBoolProp.getValue();
		// The single property value read above is passed for more than one flag, so those flags
		// always agree.
		return createScannerWithFlags(spec, context, defaultIndexProp.getValue(), hidden, LockResolver.create(), hidden, false, false);
	}

	public static StatusScanner createScannerWithFlags(@NotNull ScanSpec spec, @NotNull ScanContext context, boolean fastStatus, boolean checkIgnored, boolean checkMerge, boolean evaluateLfs, boolean full, boolean fastScan) {
		// The inner catch turns I/O failures into GitException; the outer catch passes every
		// Throwable on unchanged through rethrow, so checked exceptions escape without being
		// declared.
		try {
			try {
				IndexFile index = context.getIndex();
				// Without an index no comparison is possible, so creation fails at once instead of
				// producing a scanner with nothing to compare against.
				if (index == null) {
					throw new GitException("Repository has no Index.");
				}
				ScanBuilder builder = ScanBuilder.create(index, context, fastStatus, checkIgnored, checkMerge, evaluateLfs, full, fastScan);
				// The filter is built from the spec's directories relative to the resolved
				// repository root, and it becomes the scanner's initialized ranges that later
				// scans must stay within.
				ScanFilter filter = new ScanFilter(spec.getDirs(), builder.repoResolver.getRoot());
				return builder.build(filter, context);
			} catch (IOException e) {
				throw new GitException(e);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public static @Nullable Path findExcludesFile(@NotNull Path repoRoot, @NotNull Config config, @NotNull GitConfigLocations cfg) {
		return ConfigFile.resolveCoreFile("excludesfile", "ignore", repoRoot, config, cfg);
	}

	public static @Nullable IndexFile refreshIndex(@NotNull Collection paths, @NotNull PooledRepository repo, @NotNull RepoProps commandOptions) throws GitException {
		// updateLfsStates itself returns without refreshing unless lfs/objects is a non-empty
		// directory, so an enabled setting costs nothing on repositories without LFS objects.
		if (preUpdateIndexForLfs) {
			updateLfsStates(repo, commandOptions, false);
		}
		return repo.getIndex();
	}

	public static void refreshLfs(@NotNull GitCommandContext ctx) throws GitException {
		new UpdateIndexCommand(ctx).refreshIndex(false, true);
	}

	public static boolean isIgnorableError(Path path, IOException ex) {
		return DirectoryWalker.isIgnorableError(path, ex);
	}

	public static boolean hasLfsDir(@NotNull Repository2 repo) {
		return Files.isDirectory(FilePath.resolveIn(repo.getAdminDir(), lfsPath));
	}

	public static boolean isLfsPointer(@NotNull ObjectId id, @NotNull Repository2 repo) {
		try {
			// The blob is read as UTF-8 text line by line. The first line must start with "version
			// ", a later "oid sha256:" line must carry exactly 64 lowercase hex characters, and
			// some line must start with "size". For example, "version x", "oid sha256:" plus 64
			// hex digits, then "size 12" gives true, while the same text without the size line, or
			// with an uppercase hex digit, gives false.
			return (Boolean) Assertions.notNull(repo.readBlobWith(id, stream -> {
				try (BufferedReader rd = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
					String line = rd.readLine();
					if (line == null || !line.startsWith("version ")) {
						return false;
					}

					boolean oid = false;
					boolean size = false;
					for (line = rd.readLine(); line != null; line = rd.readLine()) {
						if (line.startsWith("oid sha256:")) {
							String sha256 = line.substring("oid sha256:".length());
							// A single malformed oid line ends the check with false, even if a
							// valid oid line appeared earlier.
							if (sha256.length() != 64 || !StringUtil.containsOnlyChars(sha256, "0123456789abcdef")) {
								return false;
							}
							oid = true;
						} else if (line.startsWith("size")) {
							size = true;
						}
					}
					return oid && size;
				} catch (IOException e) {
					// Wrapping the I/O error lets it reach the outer catch, which logs it and
					// answers false instead of failing the caller.
					throw new GitException(e);
				}
			}));
		} catch (GitException ex) {
			scannerLog.warn(ex.getMessage());
			return false;
		}
	}

	StatusScanner(ClientOptions repoResolver, Path repoPath, StatusScanContext statusLogger, ScanOptions scanOptions, boolean descendUntracked, boolean checkIgnored, @Nullable Boolean forceUpdate, @Nullable Path excludesFile, GitConfigLocations configReader, GitClient objectCache, long startTime, boolean includeHidden, Repository2 repository, Config gitConfig, Path indexPath, LockResolver filterLookup, TreeStateCache treeStates, ScanFilter initializedRanges, LfsStateMap lfsStateMap, ObjectIdFactory idFactory) {
		// A fresh set per scanner, so the assertion check compares only events sent by this
		// scanner.
		this.sentPaths = new HashSet();
		this.repoResolver = repoResolver;
		this.repoPath = repoPath;
		this.statusLogger = statusLogger;
		// The index comes from the status context, not from a parameter, so getIndex always
		// reflects that context.
		this.index = statusLogger.getIndex();
		this.scanOptions = scanOptions;
		this.descendUntracked = descendUntracked;
		this.checkIgnored = checkIgnored;
		this.forceUpdate = forceUpdate;
		this.excludesFile = excludesFile;
		this.configReader = configReader;
		this.objectCache = objectCache;
		this.startTime = startTime;
		this.includeHidden = includeHidden;
		this.repository = repository;
		this.gitConfig = gitConfig;
		this.indexPath = indexPath;
		this.filterLookup = filterLookup;
		this.treeStates = treeStates;
		this.initializedRanges = initializedRanges;
		this.lfsStateMap = lfsStateMap;
		this.idFactory = idFactory;
	}

	public @NotNull IndexFile getIndex() {
		return this.index;
	}

	public @NotNull ScanFilter getInitializedRanges() {
		return this.initializedRanges;
	}

	public @NotNull ScanOptions getScanOptions() {
		return this.scanOptions;
	}

	public @Nullable ScanResult scan(@NotNull ScanFilter wtRanges, @NotNull ChangeVisitor visitor) {
		// Returns null without visiting anything when prepareScan declines, which happens when
		// there is no status context.
		DirScan activeStatics = prepareScan(wtRanges);
		if (activeStatics == null) {
			return null;
		} else {
			sendStatus(activeStatics, visitor);
			return activeStatics.result;
		}
	}

	public @Nullable DirScan prepareScan(@NotNull ScanFilter wtRanges) {
		try {
			// The requested ranges must lie inside the ranges the scanner was created for; other
			// ranges were never prepared.
			Assertions.assertTrue(this.initializedRanges.containsAll(wtRanges), "initializedRanges.containsAll(wtRanges)");
			if (this.statusLogger == null) {
				return null;
			}
			ScanTimer timer = new ScanTimer(this.startTime);
			timer.start();
			boolean evaluateLfsState = this.scanOptions.isEvaluateLfsState();
			boolean checkIgnored = this.scanOptions.isCheckIgnored();
			boolean lfsEnabled = this.scanOptions.isLfsEnabled();
			// Full LFS handling counts only when LFS is enabled at all, so lfsFull is false
			// whenever lfsEnabled is false.
			boolean lfsFull = lfsEnabled && this.scanOptions.isLfsFull();
			if (isLogEnabled(false)) {
				logMessage("Starting scanning for " + wtRanges + " (evaluateLfsState=" + evaluateLfsState + ")");
			}
			ScanMetrics.start();

			try {
				Path rootDir = Repository2.findRootOrSelf(this.repoPath, this.configReader);
				boolean ignoreHidden = this.scanOptions.isIncludeHidden();
				// Ignore, sparse and LFS data are anchored at the root after following symlinks;
				// resolveSymlinks throws GitException if the final target is not a directory.
				Path resolvedRoot = resolveSymlinks(this.repoResolver.getRoot());
				GitIgnore ignoreRules = GitIgnore.create(resolvedRoot, rootDir, this.excludesFile, ignoreHidden);
				GitIgnore sparseRules = GitIgnore.createSparse(resolvedRoot, rootDir, this.checkIgnored, ignoreHidden);
				LfsStateProvider lfsStore = LfsStateProvider.create(resolvedRoot, ignoreHidden, lfsFull, this.gitConfig, this.configReader);
				// Order matters here. If LFS is off both in the options and in the store, the
				// state is EMPTY. With no object id, the stored expectation is returned without a
				// lock. With no expectation, the state is EMPTY. Otherwise a blob that is not a
				// pointer gives expected, and a pointer blob whose id equals the pointer parsed
				// from the working file gives unexpanded only when checkIgnored is set. Any other
				// case keeps the stored expectation.
				StateResolver stateResolver = (pathResolver, path, entryPath, id) -> {
					if (!lfsEnabled && !lfsStore.isEnabled()) {
						return LfsState.EMPTY;
					}
					LfsExpectation expected = lfsStore.getExpectation(entryPath);
					if (id == null) {
						return new LfsState(expected, null);
					}
					if (expected == null) {
						return LfsState.EMPTY;
					}
					// Lock information is attached only when a lock resolver was supplied;
					// otherwise the state carries no lock.
					LockInfo lock = this.filterLookup != null ? this.filterLookup.get(entryPath) : null;
					LfsExpectation expectation;
					if (!isLfsPointer(id, this.repository)) {
						expectation = LfsExpectation.expected;
					} else if (Objects.equals(id, readLfsPointer(pathResolver, path, this.statusLogger.getFilterFactory())) && checkIgnored) {
						expectation = LfsExpectation.unexpanded;
					} else {
						expectation = expected;
					}
					return new LfsState(expectation, lock);
				};
				DirScan activeStatics = new DirScan(wtRanges, this.treeStates, ignoreRules, sparseRules, lfsStore, stateResolver, this.statusLogger, this.repoResolver, this.lfsStateMap, this.configReader, timer);
				return activeStatics;
			} catch (IOException ex) {
				throw new GitException(ex);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public void sendStatus(@NotNull DirScan activeStatics, @NotNull ChangeVisitor visitor) {
		try {
			ScanFilter wtRanges = activeStatics.filter;

			// Both the session and the filter factory are closed when this block exits, including
			// through the cancellation and assertion throws below.
			try (ScanSession session = new ScanSession(this.indexPath, this.gitConfig, this.objectCache, this.includeHidden, activeStatics.getIgnoreRules()); FilterFactory filters = getFilterFactory()) {
				boolean ignoreHidden = this.scanOptions.isIncludeHidden();
				Path originalRoot = this.repoResolver.getRoot();
				Path resolvedRoot = resolveSymlinks(originalRoot);
				// True when the root was reached through a symlink; the visitor receives both the
				// original and the resolved root so it can report paths under the original one.
				boolean needsScan = !Objects.equals(resolvedRoot, originalRoot);
				PathStack stack = new PathStack(resolvedRoot, this.forceUpdate);
				Set seenPaths = new HashSet();
				ResolveState state = new ResolveState(activeStatics.lfsStates, session);
				TraversalFlags traversalState = new TraversalFlags();
				List pendingEntries = new ArrayList();
				VisitedSet visited = new VisitedSet();
				DirectoryWalker walker = new DirectoryWalker(this.forceUpdate);
				ScanCounter counter = new ScanCounter();
				ChildCollector collector = new ChildCollector();

				// The visitor reports most paths during the walk and fills pendingEntries and the
				// visited set, which are processed after the walk returns.
				walker.walk(resolvedRoot, new DirectoryVisitor(this, resolvedRoot, activeStatics, visitor, stack, ignoreHidden, counter, wtRanges, visited, collector, traversalState, needsScan, originalRoot, state, pendingEntries));

				boolean canceled = activeStatics.cancellable;
				// Local ignore rules and LFS states are dropped only when the cancellable flag is
				// not set; when it is set, deferred entries are still processed and the
				// cancellation is thrown after them.
				if (!canceled) {
					activeStatics.ignoreRules.clearLocalRules();
					activeStatics.lfsStates.clear();
				}

				Set processedPaths = new HashSet();

				// Entries that were deferred during the walk are traversed now, each path only once.
				for (PendingEntry entry : (List<PendingEntry>) pendingEntries) {
					FilePath path = entry.path;

					// The same path can be deferred more than once; only its first entry is
					// traversed.
					if (!processedPaths.add(path)) {
						continue;
					}

					DirEntry base = entry.entry;
					IndexEntry index = entry.indexEntry;

					// Ignored entries are checked by their directory entry and non-ignored ones by
					// their index entry, matching how traverseEntry marks them, so nothing is
					// reported twice.
					if (base != null && entry.ignored && visited.isVisited(base, true) || index != null && !entry.ignored && visited.isVisited(index, false)) {
						continue;
					}

					// The special flag of the deferred entry is copied into the shared flags,
					// which traverseEntry passes on when it reports a file.
					traversalState.special = entry.special;
					traverseEntry(entry.parentPath, entry.parent, path, index, base, visitor, activeStatics, seenPaths, traversalState, entry.ignored, visited, ignoreHidden);
				}

				if (canceled) {
					throw new CancelledException();
				}

				// Every directory pushed during the walk must have been popped by now.
				Assertions.assertTrue(stack.isEmpty(), "stack.isEmpty()");
				activeStatics.timer.stop();

				if (assertionsEnabled) {
					ScanResult result = activeStatics.result;

					for (FilePath sentPath : (Set<FilePath>) this.sentPaths) {
						// A name that was reported but is missing from the result means the result
						// undercounts the scan; the message lists scanned directories with their
						// values, scanned files and all sent names.
						if (!result.contains(sentPath)) {
							StringBuilder builder = new StringBuilder();
							builder.append("PROBLEM:\n");
							builder.append(sentPath.toPortableString());
							builder.append("\n");
							builder.append("SCANNED (DIRS):\n");

							ScanSpec spec = result.getSpec();
							for (FilePath dir : (Set<FilePath>) spec.getDirSet()) {
								builder.append(dir);
								builder.append(": ");
								builder.append(spec.getValue(dir));
								builder.append("\n");
							}

							builder.append("SCANNED (FILES):\n");
							for (FilePath file : result.getFiles()) {
								builder.append(file);
								builder.append("\n");
							}

							builder.append("SENT:\n");
							for (FilePath file : (Set<FilePath>) this.sentPaths) {
								builder.append(file);
								builder.append("\n");
							}

							throw new GitRuntimeException(builder.toString());
						}
					}
				}
			} catch (IOException ex) {
				throw new GitException(ex);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public Set getModifiedPaths() {
		// Collects every path known to the LFS state map whose lookup exists and is not
		// UNMODIFIED; paths without a lookup are left out.
		Set modified = new HashSet();
		for (FilePath path : this.lfsStateMap.getPaths()) {
			IndexLookup lookup = this.lfsStateMap.lookup(path);
			if (lookup != null && lookup.getKind() != ChangeKind.UNMODIFIED) {
				modified.add(path);
			}
		}
		return modified;
	}

	public boolean isSparseEnabled() {
		return this.statusLogger.isSparse();
	}

	public ObjectIdFactory getIdFactory() {
		return this.idFactory;
	}

	@NotNull FilterFactory getFilterFactory() {
		return this.statusLogger.getFilterFactory();
	}

	@NotNull ScanCache createWalker(final long refreshToken) {
		// The child resolver is created anew for each parent the cache asks about, using the
		// repository root and the current option and config values.
		ScanCache result = ScanCache.create(this.repoResolver.getRoot(), parent -> {
			ChildPathResolver pathFactory = ChildPathResolver.create(this.repoResolver.getRoot(), parent, this.scanOptions.isIncludeHidden(), this.gitConfig, this.configReader);
			return pathFactory.resolve(parent);
		}, refreshToken, this.indexPath, this.gitConfig, this.objectCache, this.includeHidden);
		return result;
	}

	private void traverseEntry(@NotNull FilePath parentPath, @NotNull DirEntry parent, @NotNull FilePath path, @Nullable IndexEntry indexEntry, @Nullable DirEntry self, @NotNull ChangeVisitor visitor, @NotNull DirScan activeStatics, @NotNull Set visited, @NotNull TraversalFlags status, boolean entryIgnored, @NotNull VisitedSet trackedPaths, boolean ignoreHidden) throws IOException, GitException {
		// Each index entry may be traversed once for a given ignored flag; a second visit is
		// treated as an internal error and aborts the scan with ClosedException.
		if (indexEntry != null) {
			if (trackedPaths.isVisited(indexEntry, entryIgnored)) {
				throw new ClosedException("missing-entry-already-processed.2", path.toPortableString());
			}

			trackedPaths.mark(indexEntry, entryIgnored);
		}

		FilePath resolvedPath = this.resolveEntryPath(parentPath, path);
		// A path reached again through another route is skipped, which keeps recursion from
		// repeating work.
		if (!visited.add(resolvedPath)) {
			return;
		}

		// A path not yet in the result was not covered by the main walk, so reports made here also
		// add it to the result.
		boolean untrackedScan = !activeStatics.result.contains(resolvedPath);
		ScanFilter wtRanges = activeStatics.filter;
		// A tracked, non-ignored file ends traversal here whether or not the filter accepts it;
		// the filter only decides whether a status is sent.
		if (indexEntry != null && indexEntry.getKind() == EntryKind.file && !entryIgnored) {
			if (wtRanges.accepts(resolvedPath, true)) {
				status.kind = FileKind.FILE;
				this.sendFileStatus(resolvedPath, status, indexEntry, null, activeStatics, untrackedScan, visitor);
			}
			return;
		}

		boolean matchesSubmodule = false;
		if (indexEntry != null && indexEntry.getKind() == EntryKind.submodule && !entryIgnored) {
			if (wtRanges.accepts(resolvedPath, true)) {
				this.sendSubmoduleStatus(resolvedPath, indexEntry, untrackedScan, activeStatics, visitor);
				matchesSubmodule = true;
			}

			// An active submodule is never descended into; an inactive one falls through and is
			// handled like a directory.
			if (this.isSubmoduleActive(indexEntry)) {
				return;
			}
		}

		AccessMode itemAccess = wtRanges.getAccess(resolvedPath, false);
		// A path that the filter neither touches nor grants access to cannot contain anything
		// requested, so the subtree is skipped.
		if (!wtRanges.touches(resolvedPath) && itemAccess == null) {
			return;
		}

		boolean readable = true;
		if (itemAccess != null) {
			// scanDirectory reports the directory and decides whether its children are read; when
			// the filter grants no access, the children are read anyway because the filter touches
			// the path.
			readable = this.scanDirectory(resolvedPath, indexEntry, List.of(), self, itemAccess, false, matchesSubmodule, activeStatics, visitor);
		}

		if (readable) {
			List entries = new ArrayList();
			// The parent's expanded entry supplies the children; a fresh collector keeps this
			// lookup apart from the walk's own collector.
			DirEntry expandedParent = activeStatics.entryResolver.resolve(parent, path, new ChildCollector());
			if (expandedParent != null) {
				// Collect the direct children of this directory, tracked entries and plain paths alike.
				expandedParent.visitChildren((child, childGroup) -> {
					if (child != null) {
						FilePath childPath = child.getFilePath();
						// Only direct children are kept; deeper descendants are reached by the
						// recursive call on each child.
						if (childPath.getParent().equals(path)) {
							entries.add(new BaseInfo(childPath, child));
						}
					}

					if (childGroup != null) {
						for (FilePath childPath : childGroup.getPaths()) {
							if (childPath.getParent().equals(path)) {
								entries.add(new BaseInfo(childPath, null));
							}
						}
					}
					return true;
				});
			}

			for (BaseInfo entry : (List<BaseInfo>) entries) {
				// Children whose index entry was already handled, whether during the walk or
				// earlier in this loop, are not traversed again.
				if (entry.second != null && trackedPaths.isVisited((IndexEntry) entry.second, false)) {
					continue;
				}

				FilePath childPath = (FilePath) entry.first;
				IndexEntry child = (IndexEntry) entry.second;
				// Recursive calls always pass entryIgnored as false and keep the same self entry.
				this.traverseEntry(resolvedPath, expandedParent, childPath, child, self, visitor, activeStatics, visited, status, false, trackedPaths, ignoreHidden);
			}
		}
	}

	private FilePath resolveEntryPath(FilePath rootPath, FilePath basePath) {
		// Without the hidden option the entry path is used as given, after checking that it sits
		// directly below the root. With it, the path is rebuilt from the root and the last name,
		// so for root a/b and entry x/c the result is a/b/c.
		if (!this.scanOptions.isIncludeHidden()) {
			Assertions.check(basePath.relativize(rootPath).getParent().isEmpty());
			return basePath;
		} else {
			Assertions.check(basePath.toRoot().relativize(rootPath.toRoot()).getParent().isEmpty());
			return rootPath.resolve(FilePath.fromPath(basePath.toPath().getFileName()));
		}
	}

	final boolean scanDirectory(@NotNull FilePath path, @Nullable IndexEntry indexEntry, @NotNull List pathGroup, @Nullable DirEntry self, @NotNull AccessMode itemAccess, boolean symIgnored, boolean submoduleReadable, @NotNull DirScan activeStatics, @NotNull ChangeVisitor visitor) throws IOException {
		// A null status means the path should not appear as a directory; it is reported as an
		// untracked submodule only if it holds a valid repository and the caller has not already
		// reported a submodule there.
		DirectoryStatus statusEntry = computeDirStatus(path, indexEntry, pathGroup, self, symIgnored, this.repoResolver, activeStatics, this.configReader);
		if (statusEntry == null) {
			if (isValidRepository(resolvePath(path, this.repoResolver), this.configReader) && !submoduleReadable) {
				TreeEntry status = new TreeEntry(path, path, null, ChangeKind.UNTRACKED, null);
				this.notifySubmodule(status, visitor);
				// Recording NONE access marks the path as done without any children, so nothing
				// below it is scanned.
				activeStatics.result.putDirectory(path, AccessMode.NONE);
			}

			return false;
		} else {
			ScanAction action = statusEntry.getAction();
			// Skipped directories that the sparse rules cover are still reported below; without
			// sparse rules isIgnoredOrNull is true, so they are always reported.
			if (action == ScanAction.SKIPPED && !isIgnoredOrNull(path, activeStatics.sparseRules)) {
				logMessage(" ... is skipped.");
				return false;
			} else {
				this.notifyDir(statusEntry, itemAccess, visitor);
				if (action == ScanAction.IGNORED) {
					logMessage(" ... is ignored.");
					activeStatics.result.putDirectory(path, AccessMode.NONE);
					return false;
				} else if (action == ScanAction.UNTRACKED && !this.descendUntracked) {
					logMessage(" ... is untracked, but not descending into untracked.");
					activeStatics.result.putDirectory(path, AccessMode.NONE);
					return false;
				} else {
					// Only this branch returns true, which is what lets traverseEntry read the
					// children.
					activeStatics.result.putDirectory(path, itemAccess);
					return true;
				}
			}
		}
	}

	void sendFileStatus(FilePath path, @NotNull FileInfo fileInfo, StatusEntry indexEntry, @Nullable List indexGroup, @NotNull DirScan activeStatics, boolean untrackedScan, @NotNull ChangeVisitor visitor) throws IOException, GitException {
		// For each event emitFileStatus produces, the main one first and then any duplicates, the
		// consumer notifies the visitor, records the path, adds the name to the result when the
		// path was not already covered, counts unversioned files and, with assertions on,
		// remembers the name for the final check.
		Consumer<ChangeEvent> consumer = event -> {
			this.notifyFile(event, visitor);
			FilePath x = event.getPath();
			activeStatics.paths.put(x, x);
			FilePath name = event.getName();
			if (untrackedScan) {
				activeStatics.result.putFile(name);
			}

			if (event.getStatus().getKind() == FileState.UNVERSIONED) {
				activeStatics.unversionedCount++;
			}

			if (assertionsEnabled) {
				this.sentPaths.add(name);
			}
		};
		emitFileStatus(path, fileInfo, indexEntry, indexGroup, ContentMode.DEFAULT, consumer, activeStatics);
	}

	final void sendSubmoduleStatus(@NotNull FilePath path, @Nullable StatusEntry indexEntry, boolean untrackedScan, @NotNull DirScan activeStatics, @NotNull ChangeVisitor visitor) throws IOException {
		// The status is null when the submodule has no lookup entry or is skip-worktree outside
		// the sparse rules; in that case nothing is reported, but the path is still recorded when
		// the scan is untracked.
		TreeEntry status = createSubmoduleStatus(path, indexEntry, this.lfsStateMap, activeStatics.sparseRules);
		if (isLogEnabled(false)) {
			logMessage(" Submodule status for " + path + " is " + status);
		}

		if (status != null) {
			FilePath x = status.getPath();
			activeStatics.paths.put(x, x);
			traceSubmodule(status, this.repoResolver);
			this.notifySubmodule(status, visitor);
		}

		if (untrackedScan) {
			activeStatics.result.putFile(path);
		}
	}

	private boolean hasVisibleStatus(FilePath path, @Nullable IndexEntry indexEntry, @Nullable DirEntry self, @NotNull DirScan activeStatics) throws IOException {
		// Uses the ignored-subtree rules; true only when a status exists and it is neither SKIPPED
		// nor IGNORED.
		DirectoryStatus statusEntry = computeDirStatus(path, indexEntry, List.of(), self, true, this.repoResolver, activeStatics, this.configReader);
		ScanAction action = statusEntry != null ? statusEntry.getAction() : null;
		return action != null && action != ScanAction.SKIPPED && action != ScanAction.IGNORED;
	}

	private boolean isSubmoduleActive(@Nullable StatusEntry indexEntry) {
		// Entries without an index id count as active. Otherwise the submodule is active when it
		// has no ref info or when that info has DEFAULT or ACTIVE activity.
		if (indexEntry != null && EntryInfo.indexIdOf(indexEntry.getInfo()) != null) {
			RefInfo refs = EntryInfo.getRef(indexEntry.getInfo());
			return refs == null || refs.has(SubmoduleActivity.DEFAULT) || refs.has(SubmoduleActivity.ACTIVE);
		} else {
			return true;
		}
	}

	private static boolean isExcludedFromScan(ScanSkip skipState, @Nullable DirEntry self) {
		// An exclusion in the skip state wins; otherwise the directory entry's own info decides,
		// and a missing entry or info means not excluded.
		if (skipState != null && skipState.excluded) {
			return true;
		} else if (self == null) {
			return false;
		} else {
			EntryInfo info = self.getInfo();
			return info != null && info.isExcluded();
		}
	}

	private static boolean updateLfsStates(@NotNull PooledRepository repository, @NotNull RepoProps commandOptions, boolean signed) throws GitException {
		Path rootDir = repository.getGitDir();
		Path lfsRefs = rootDir.resolve("lfs/objects");
		// Missing or empty LFS object storage means there is nothing to refresh, and the method
		// returns false without running the index update.
		if (!Files.isDirectory(lfsRefs)) {
			return false;
		} else if (Streams.isEmpty(lfsRefs)) {
			return false;
		} else {
			scannerLog.info("Updating Git-LFS states");
			new UpdateIndexCommand(GitCommandContext.create(repository.getRepo(), repository.getContext(), commandOptions)).refreshIndex(false, signed);
			return true;
		}
	}

	private static boolean isTrackedFile(@NotNull FilePath path, @NotNull DirScan activeStatics) throws IOException {
		try {
			// Answers whether the resolved path is a valid nested repository, not whether it
			// appears in the index; path resolution failures surface as IOException.
			return isValidRepository(activeStatics.pathResolver.resolve(path), activeStatics.config);
		} catch (PathResolutionException ex) {
			throw new IOException(ex);
		}
	}

	private static void notifyFile(@NotNull ChangeEvent event, @NotNull ChangeVisitor visitor) {
		if (scannerLog.isTraceEnabled()) {
			char wtStatusKind = event.getStatus().getKind().getCode();
			IndexStatus indexStatus = event.getIndexStatus();
			char indexStatusKind = indexStatus != null ? indexStatus.getKind().getCode() : ' ';
			// Trace line format is "F", the working-tree code, the index code or a blank when
			// there is no index status, the name, then the path in brackets.
			scannerLog.trace("F " + wtStatusKind + " " + indexStatusKind + " " + event.getName() + " [" + event.getPath() + "]");
		}

		visitor.visitFile(event);
	}

	private static void notifyDir(@NotNull DirectoryStatus dirStatus, @NotNull AccessMode access, @NotNull ChangeVisitor visitor) {
		if (scannerLog.isTraceEnabled()) {
			String type = dirStatus.getAction().getLabel();
			scannerLog.trace("D " + type + "   " + dirStatus.getPath());
		}

		visitor.visitDirectory(dirStatus, access);
	}

	private static void notifySubmodule(@NotNull TreeEntry submoduleStatus, @NotNull ChangeVisitor visitor) {
		if (scannerLog.isTraceEnabled()) {
			char wtStatusKind = submoduleStatus.getKind().getCode();
			IndexStatus indexStatus = submoduleStatus.getIndexEntry();
			char indexStatusKind = indexStatus != null ? indexStatus.getKind().getCode() : ' ';
			scannerLog.trace("S " + wtStatusKind + " " + indexStatusKind + " " + submoduleStatus.getName() + " [" + submoduleStatus.getPath() + "]");
		}

		visitor.visitSubmodule(submoduleStatus);
	}

	private static Path resolveSymlinks(Path root) throws IOException, GitException {
		// Follows a chain of links until a non-link remains; relative targets are resolved against
		// the link's own parent directory.
		while (Files.isSymbolicLink(root)) {
			Path target = Files.readSymbolicLink(root);
			if (OsUtil.isWindows()) {
				// On Windows, doubled backslashes in the stored target are collapsed to single
				// ones before the target is used.
				target = Path.of(target.toString().replace("\\\\", "\\"));
			}

			if (!target.isAbsolute()) {
				target = root.getParent().resolve(target);
			}

			root = target;
		}

		if (!Files.isDirectory(root)) {
			throw new GitException("Path '" + root + "' is not directory.");
		} else {
			return root;
		}
	}

	private static Path resolveRelativePath(Path worktreePath, Path topLevelPath, Path indexRoot) throws IOException {
		// Maps a working-tree path to the same relative location under the index root, for example
		// top level /r, worktree /r/a/b and index root /i give /i/a/b.
		Path relativePath = topLevelPath.relativize(worktreePath);
		Path path = indexRoot.resolve(relativePath);
		if (assertionsEnabled) {
			try {
				// With assertions on, both paths must resolve to the same real file; the check is
				// skipped when either one does not exist.
				Assertions.check(NioFiles.toRealPath(path).equals(NioFiles.toRealPath(worktreePath)));
			} catch (NoSuchFileException ex) {
				// nothing to compare if one of the paths does not exist
			}
		}

		return path;
	}

	private static void applyFilter(Path parentDir, PathFilter kindFilter, ResolveState state) {
		state.directory = parentDir;
		// A null filter marks the state unfiltered and clears any filter; a non-null filter is
		// stored but leaves the unfiltered flag as it was.
		if (kindFilter == null) {
			state.unfiltered = true;
			state.hasFilter = false;
			state.filter = null;
		} else {
			state.hasFilter = true;
			state.filter = kindFilter;
		}
	}

	private static boolean isIgnoredPath(FilePath path, boolean directory, GitIgnore ignoreRules) throws IOException {
		if (scannerLog.isDebugEnabled()) {
			scannerLog.debug("Checking ignore for " + path + " (directory=" + directory + ")");
		}

		return ignoreRules.isIgnored(path, directory);
	}

	private static boolean isIgnoredOrNull(@NotNull FilePath path, @Nullable GitIgnore sparseRules) throws IOException {
		// Missing sparse rules count as covering every path, so callers that drop uncovered paths
		// drop nothing when sparse checkout is off.
		return sparseRules == null || isIgnoredPath(path, true, sparseRules);
	}

	private static FilePath resolveRealPath(@NotNull FilePath path, @Nullable StatusEntry indexEntry) {
		FilePath realPath = indexEntry != null ? indexEntry.getFilePath() : null;
		return pickPath(path, realPath);
	}

	private static FilePath pickPath(@NotNull FilePath wtPath, @Nullable FilePath realPath) {
		// The result always equals wtPath; the index path is returned only when the two are equal.
		if (realPath == null) {
			return wtPath;
		} else if (wtPath.equals(realPath)) {
			return realPath;
		} else {
			return wtPath;
		}
	}

	private static @Nullable TreeEntry createSubmoduleStatus(FilePath path, @Nullable StatusEntry indexEntry, LfsStateMap submoduleIndex, @Nullable GitIgnore sparseRules) throws IOException {
		IndexLookup lookup = submoduleIndex.lookup(path);
		if (lookup == null) {
			return null;
		}

		// Without an index entry the working-tree path serves as the index path as well.
		FilePath indexPath = indexEntry != null ? indexEntry.getFilePath() : path;
		FilePath realPath = pickPath(path, indexPath);
		EntryInfo indexInfo = indexEntry != null ? indexEntry.getInfo() : null;
		GitlinkInfo indexGitlink = indexEntry != null ? indexEntry.getGitlink() : null;
		TreeObject indexTree = indexEntry != null ? IndexFile.getTreeObject(indexEntry) : null;
		boolean assumeUnchanged = indexInfo != null && indexInfo.isAssumeUnchanged();
		boolean skipWorktree = indexInfo != null && indexInfo.isSkipWorktree();
		SubmoduleState state = lookup.getState();
		ChangeKind kind = Assertions.notNull(lookup.getKind());
		// Skip-worktree submodules outside the sparse rules produce no status at all; covered ones
		// report SKIP_WORKTREE whatever the lookup said.
		if (skipWorktree) {
			if (!isIgnoredOrNull(realPath, sparseRules)) {
				return null;
			}

			kind = ChangeKind.SKIP_WORKTREE;
		} else if (assumeUnchanged) {
			// Assume-unchanged keeps the difference between modified and unmodified: MODIFIED or
			// MODIFIED_CONTENT becomes ASSUME_UNCHANGED_MODIFIED, and any other kind becomes
			// ASSUME_UNCHANGED.
			if (kind != ChangeKind.MODIFIED && kind != ChangeKind.MODIFIED_CONTENT) {
				kind = ChangeKind.ASSUME_UNCHANGED;
			} else {
				kind = ChangeKind.ASSUME_UNCHANGED_MODIFIED;
			}
		}

		ObjectId indexId = indexInfo != null ? indexInfo.getIndexId() : null;
		ObjectId headId = indexGitlink != null ? ObjectIdFactory.pickId(indexId, indexGitlink.getHead()) : null;
		// An index status is built only when the lookup has a state and at least one id is known;
		// size and mtime are set to -1 because a gitlink has neither.
		IndexStatus statusCode = state != null && (indexId != null || headId != null) ? new IndexStatus(state, indexId, headId, ObjectType.GITLINK, indexTree, assumeUnchanged, skipWorktree, -1L, -1L) : null;
		return new TreeEntry(indexPath, realPath, statusCode, kind, lookup.getRef());
	}

	private static @Nullable DirectoryStatus computeDirStatus(@NotNull FilePath path, @Nullable IndexEntry indexEntry, @NotNull List pathGroup, @Nullable DirEntry self, boolean subtreeIgnored, ClientOptions repoResolver, DirScan activeStatics, GitConfigLocations cfg) throws IOException {
		boolean indexLoaded = false;
		boolean treeLoaded = false;
		boolean linkLoaded = false;
		// The three flags sum up the entry and its group: any entry sets indexLoaded, an index id
		// sets treeLoaded and a gitlink sets linkLoaded.
		if (indexEntry != null) {
			EntryInfo info = indexEntry.getInfo();
			GitlinkInfo gitlink = indexEntry.getGitlink();
			indexLoaded = true;
			treeLoaded = info != null && info.getIndexId() != null;
			linkLoaded = gitlink != null;
		}

		for (StatusEntry entry : (List<StatusEntry>) pathGroup) {
			EntryInfo info = entry.getInfo();
			GitlinkInfo gitlink = entry.getGitlink();
			indexLoaded = true;
			treeLoaded |= info != null && info.getIndexId() != null;
			linkLoaded |= gitlink != null;
		}

		// The index entry's path is used for display only when some entry carries an id or a
		// gitlink.
		FilePath displayPath = resolveRealPath(path, !treeLoaded && !linkLoaded ? null : indexEntry);
		boolean tracked = self != null && self.isTracked();
		ScanAction action;
		// An untracked directory entry with a non-empty path is skipped before any ignore checks.
		if (self != null && self.isUntracked() && !displayPath.isEmpty()) {
			action = ScanAction.SKIPPED;
		} else if (!subtreeIgnored) {
			// Outside an ignored subtree, an untracked directory matters only if the resolver has
			// matching entries below it; with none it gets no status, and a tracked one becomes
			// TRACKED.
			if (!tracked) {
				if (activeStatics.repoResolver.getMatching(displayPath).isEmpty()) {
					return null;
				}

				action = ScanAction.NORMAL;
			} else {
				action = ScanAction.TRACKED;
			}
		} else if (!displayPath.isEmpty() && !tracked) {
			if (isIgnoredPath(displayPath, true, activeStatics.ignoreRules)) {
				action = ScanAction.IGNORED;
			} else {
				// A nested repository inside an ignored subtree gets no directory status;
				// scanDirectory may report it as a submodule instead.
				if (isValidRepository(resolvePath(displayPath, repoResolver), cfg)) {
					return null;
				}

				// Index entries without any id or gitlink make the directory NORMAL; any id or
				// gitlink makes it UNTRACKED. For example, a group of entries that all lack ids
				// gives NORMAL.
				if (indexLoaded && !treeLoaded && !linkLoaded) {
					action = ScanAction.NORMAL;
				} else {
					action = ScanAction.UNTRACKED;
				}
			}
		} else {
			// Reached for the root, with its empty path, or for tracked directories inside an
			// ignored subtree.
			action = ScanAction.NORMAL;
		}

		return new DirectoryStatus(displayPath, action);
	}

	private static void emitFileStatus(@NotNull FilePath path, @NotNull FileInfo fileInfo, @Nullable StatusEntry indexEntry, @Nullable List indexGroup, @NotNull ContentMode checkKind, @NotNull Consumer consumer, @NotNull DirScan activeStatics) throws IOException, GitException {
		// Only entries with an object id, taken from the gitlink head or else the index id, are
		// treated as versioned; all other paths go to the unversioned branch at the end.
		if (indexEntry != null && getObjectId(indexEntry) != null) {
			EntryInfo indexInfo = indexEntry.getInfo();
			GitlinkInfo indexGitlink = indexEntry.getGitlink();
			ObjectType entryType = indexGitlink != null ? indexGitlink.getMode() : Assertions.notNull(indexInfo).getType();
			ObjectId indexId = indexInfo != null ? indexInfo.getIndexId() : null;
			ObjectId headId = indexGitlink != null ? ObjectIdFactory.pickId(indexId, indexGitlink.getHead()) : null;
			// A versioned entry must yield an index id or a head id; having neither is treated as
			// corrupt data.
			if (indexId == null && headId == null) {
				throw new GitRuntimeException(indexEntry.toString());
			}

			// Prefer the group entry whose path equals the working tree path.
			if (indexGroup != null) {
				for (StatusEntry groupEntry : (List<StatusEntry>) indexGroup) {
					if (path.equals(groupEntry.getFilePath())) {
						indexEntry = groupEntry;
						break;
					}
				}
			}

			SubmoduleState state = Logging.getState(indexEntry);
			FilePath indexPath = indexEntry.getFilePath();
			// Every versioned entry must map to a state; none aborts with the index path as the
			// message.
			if (state == null) {
				throw new GitRuntimeException(indexPath.toString());
			}

			FilePath realPath = resolveRealPath(path, indexEntry);
			boolean assumeUnchanged = indexInfo != null && indexInfo.isAssumeUnchanged();
			boolean skipWorktree = indexInfo != null && indexInfo.isSkipWorktree();
			long cacheSize = indexInfo != null ? indexInfo.getSize() : 0L;
			int cacheMtime = indexInfo != null ? indexInfo.getMtimeFlag() : 0;
			IndexStatus indexStatus = new IndexStatus(state, indexId, headId, entryType, IndexFile.getTreeObject(indexEntry), assumeUnchanged, skipWorktree, cacheSize, cacheMtime);
			LfsState lfsState;
			// The LFS state is asked for only when a resolver exists and an index id is known;
			// otherwise the event carries the empty state.
			if (activeStatics.stateResolver != null && indexId != null) {
				lfsState = activeStatics.stateResolver.getState(activeStatics.pathResolver, realPath, indexPath, indexId);
				Logging.trace(realPath, () -> "sendFileStati: lfsKind=" + lfsState.getKind() + ";lock=" + lfsState.getLock());
			} else {
				lfsState = LfsState.EMPTY;
				Logging.trace(realPath, () -> "sendFileStati: no LFS state");
			}

			// Special entries never count as directories, even when their kind says DIR.
			boolean isDir = !fileInfo.special && fileInfo.getKind() == FileKind.DIR;
			boolean visibleFile = fileInfo.exists();
			if (visibleFile && !isDir) {
				FilterResult filter;
				FileState kind;
				if (!skipWorktree) {
					fileInfo.resolvedPath = realPath;
					// For assume-unchanged entries the content check is skipped unless the
					// property asks for it; a null filter below then means not compared.
					filter = assumeUnchanged && !checkAssumeUnchangedProp.get() ? null : activeStatics.attrFilter.filter(indexEntry, fileInfo, checkKind);
					// The branches are tried in order: unsupported content, excluded entry,
					// removed entry whose kind comes from the ignore rules, assume-unchanged with
					// or without a comparison, no comparison made decided by the index state, then
					// dirty or clean content.
					if (filter != null && filter.isIgnored()) {
						kind = FileState.UNSUPPORTED;
						// Unsupported content is reported as not visible even though the file
						// exists.
						visibleFile = false;
					} else if (filter != null && indexInfo != null && indexInfo.isExcluded()) {
						kind = FileState.EXCLUDED;
						// The filter result is dropped so that no change flags are set for an
						// excluded entry.
						filter = null;
					} else if (state == SubmoduleState.REMOVED) {
						kind = getIgnoreStatus(realPath, activeStatics.ignoreRules);
					} else if (assumeUnchanged) {
						if (filter == null) {
							kind = FileState.ASSUMED_UNCHANGED;
						} else {
							kind = FileState.ASSUMED_CHANGED;
						}
					} else if (filter == null) {
						if (state == SubmoduleState.UNCHANGED) {
							kind = FileState.UNCHANGED;
						} else if (state == SubmoduleState.TYPE_CHANGED) {
							kind = FileState.TYPE_CHANGED;
						} else {
							kind = FileState.STAGED;
						}
					} else if (filter.isDirty()) {
						kind = FileState.MODIFIED;
					} else {
						kind = FileState.UNCHANGED;
					}
				} else {
					kind = FileState.SKIP_WORKTREE;
					filter = null;
				}

				boolean contentChanged = filter != null && filter.isContentChanged();
				boolean modeChanged = filter != null && filter.isModeChanged();
				boolean linkChanged = filter != null && filter.isLinkChanged();
				boolean typeChanged = filter != null && filter.isTypeChanged();
				// A merge hint is taken from the filter only for conflicted entries where a
				// comparison was made.
				MergeHint mergeHint = state == SubmoduleState.CONFLICTED && filter != null ? MergeHint.fromFilter(filter) : null;
				WorkingTreeStatus workingTreeStatus = new WorkingTreeStatus(kind, contentChanged, modeChanged, linkChanged, typeChanged, mergeHint);
				List duplicates = Collections.emptyList();
				boolean hasDuplicate = false;
				if (indexGroup != null) {
					duplicates = new ArrayList();
					for (StatusEntry duplicateEntry : (List<StatusEntry>) indexGroup) {
						EntryInfo duplicateInfo = duplicateEntry.getInfo();
						GitlinkInfo duplicateGitlink = duplicateEntry.getGitlink();
						SubmoduleState duplicateState = Logging.getState(duplicateEntry);
						FilePath duplicatePath = duplicateEntry.getFilePath();
						// Group entries at this same path are the main entry itself and are not
						// treated as duplicates.
						if (realPath.equals(duplicatePath)) {
							continue;
						}

						// An entry in another directory with the same group makes this a
						// duplicate.
						if (!realPath.getParent().equals(duplicatePath.getParent())) {
							hasDuplicate = true;
							continue;
						}

						// An added entry next to a removed one in the same directory is reported as the removed counterpart.
						if (state == SubmoduleState.ADDED && duplicateState == SubmoduleState.REMOVED) {
							ObjectId duplicateHeadId = ObjectIdFactory.pickId(indexId, getObjectId(duplicateEntry));
							ObjectType duplicateType = duplicateGitlink != null ? duplicateGitlink.getMode() : duplicateInfo != null ? duplicateInfo.getType() : null;
							WorkingTreeStatus duplicateRef = new WorkingTreeStatus(FileState.MISSING, false, false, false, false, mergeHint);
							IndexStatus duplicateStatus = new IndexStatus(Assertions.notNull(duplicateState), indexId, duplicateHeadId, duplicateType, IndexFile.getTreeObject(duplicateEntry), false, skipWorktree, duplicateInfo != null ? duplicateInfo.getSize() : 0L, duplicateInfo != null ? duplicateInfo.getMtimeFlag() : 0L);
							hasDuplicate = false;
							duplicates.add(new ChangeEvent(duplicatePath, duplicatePath, false, DuplicateKind.none, duplicateStatus, duplicateRef, lfsState, 0L, 0L));
							continue;
						}

						hasDuplicate = true;
					}
				}

				DuplicateKind duplicate;
				if (hasDuplicate) {
					duplicate = DuplicateKind.duplicate;
				} else {
					duplicate = DuplicateKind.forPaths(indexPath, realPath);
				}

				// Size and mtime come from the file. The mtime is divided by 1000000, so for
				// example 1500000000 is stored as 1500.
				ChangeEvent wtStatus = new ChangeEvent(indexPath, realPath, visibleFile, duplicate, indexStatus, workingTreeStatus, lfsState, fileInfo.getSize(), fileInfo.getMtime() / 1000000L);
				consumer.accept(wtStatus);
				logFileStatus(wtStatus, "sendFileStati");
				// Duplicate events are delivered after the main event, in group order.
				for (ChangeEvent duplicateEvent : (List<ChangeEvent>) duplicates) {
					consumer.accept(duplicateEvent);
					logFileStatus(duplicateEvent, "sendFileStati: duplicate");
				}
				return;
			}

			FileState kind;
			if (skipWorktree) {
				// A skip-worktree file that is absent and not covered by the sparse rules is left
				// out entirely.
				if (!isIgnoredOrNull(realPath, activeStatics.sparseRules)) {
					Logging.trace(realPath, () -> "sendFileStati: not covered by sparse checkout");
					return;
				}

				kind = FileState.SKIP_WORKTREE;
			} else if (fileInfo.special) {
				kind = FileState.UNSUPPORTED;
			} else if (assumeUnchanged) {
				kind = FileState.ASSUMED_CHANGED;
			} else if (state == SubmoduleState.REMOVED) {
				kind = FileState.REMOVED;
			} else if (isDir && isTrackedFile(realPath, activeStatics)) {
				kind = FileState.UNCHANGED;
			} else {
				kind = FileState.MISSING;
			}

			MergeHint mergeHint;
			if (state == SubmoduleState.CONFLICTED) {
				TreeObject treeObject = IndexFile.getTreeObject(indexEntry);
				// For conflicted entries the hint follows the stage the index tree object names:
				// either ours variant gives equalsOurs, either theirs variant gives equalsTheirs,
				// and any other stage gives no hint.
				if (treeObject != TreeObject.OURS && treeObject != TreeObject.OURS_ONLY) {
					if (treeObject != TreeObject.THEIRS && treeObject != TreeObject.THEIRS_ONLY) {
						mergeHint = null;
					} else {
						mergeHint = MergeHint.equalsTheirs;
					}
				} else {
					mergeHint = MergeHint.equalsOurs;
				}
			} else {
				mergeHint = null;
			}

			// The type-changed flag is set exactly when the path is now a directory, and the event
			// carries zero size and mtime because there is no file to measure.
			WorkingTreeStatus workingTreeStatus = new WorkingTreeStatus(kind, false, false, false, isDir, mergeHint);
			DuplicateKind duplicate = DuplicateKind.forPaths(indexPath, realPath);
			ChangeEvent wtStatus = new ChangeEvent(indexPath, realPath, false, duplicate, indexStatus, workingTreeStatus, lfsState, 0L, 0L);
			consumer.accept(wtStatus);
			logFileStatus(wtStatus, "sendFileStati");
			return;
		}

		// The entry path also serves as the working-tree path; nothing is emitted when the file
		// does not exist.
		ChangeEvent unversioned = createUnversionedStatus(path, fileInfo, activeStatics, path);
		if (unversioned != null) {
			consumer.accept(unversioned);
		}
	}

	private static void logFileStatus(ChangeEvent event, String msg) {
		// The message is built lazily, so the formatting runs only when tracing is active for this
		// name.
		Logging.trace(event.getName(), () -> {
			WorkingTreeStatus wtStatus = event.getStatus();
			IndexStatus indexStatus = event.getIndexStatus();
			LfsState lfsState = event.getLfsState();
			LockInfo lfsLock = lfsState.getLock();
			return msg + ": workingTreeStatus=" + wtStatus.getKind() + ";indexStatus=" + (indexStatus != null ? indexStatus.getKind() : "<null>") + ";lfsState=" + lfsState.getKind() + ";lfsLock=" + (lfsLock != null ? lfsLock.getDescription() : "<null>");
		});
	}

	private static @Nullable ObjectId getObjectId(@NotNull StatusEntry indexEntry) {
		GitlinkInfo indexGitlink = indexEntry.getGitlink();
		// A gitlink head takes precedence over the plain index id.
		if (GitlinkInfo.headOf(indexGitlink) != null) {
			return GitlinkInfo.headOf(indexGitlink);
		} else {
			EntryInfo indexInfo = indexEntry.getInfo();
			return EntryInfo.indexIdOf(indexInfo);
		}
	}

	private static @Nullable ChangeEvent createUnversionedStatus(@NotNull FilePath entryPath, @NotNull FileInfo fileInfo, @NotNull DirScan activeStatics, @NotNull FilePath wtPath) throws IOException {
		if (!fileInfo.exists()) {
			Logging.trace(entryPath, () -> "createUnversionedStatus: no fileInfo exists");
			return null;
		} else {
			FileState kind = getIgnoreStatus(entryPath, activeStatics.ignoreRules);
			// An LFS expectation is looked up only when a state resolver exists; otherwise the
			// event carries the empty state.
			LfsExpectation lfsExpectation = activeStatics.stateResolver != null ? activeStatics.lfsStates.get(entryPath) : null;
			LfsState lfsState = lfsExpectation != null ? new LfsState(lfsExpectation, null) : LfsState.EMPTY;
			ChangeEvent wtStatus = new ChangeEvent(wtPath, entryPath, true, DuplicateKind.none, null, new WorkingTreeStatus(kind, false, false, false, false, null), lfsState, fileInfo.getSize(), fileInfo.getMtime() / 1000000L);
			logFileStatus(wtStatus, "createUnversionedStatus");
			return wtStatus;
		}
	}

	private static @NotNull FileState getIgnoreStatus(@NotNull FilePath path, @NotNull GitIgnore ignoreRules) throws IOException {
		if (isIgnoredPath(path, false, ignoreRules)) {
			return FileState.IGNORED;
		} else {
			return FileState.UNVERSIONED;
		}
	}

	private static boolean isValidRepository(Path submodeRoot, GitConfigLocations cfg) {
		// Cheap checks come first: a git entry must exist, the path must be recognized as a
		// repository and a git directory must be found. Only then is the repository opened, and it
		// counts as valid only if HEAD can be read.
		if (!Files.exists(FilePath.resolveChild(submodeRoot, Repository2.GIT_DIR_NAME))) {
			return false;
		}
		if (!Repository2.isRepository(submodeRoot, cfg)) {
			return false;
		}
		if (!Repository2.hasGitDir(submodeRoot, cfg)) {
			return false;
		}

		// The repository is closed by try-with-resources whether or not HEAD is found.
		try (Repository2 repo = Repository2.open(submodeRoot, null, cfg)) {
			repo.requireHead();
		} catch (GitException ex) {
			return false;
		}
		return true;
	}

	private static @NotNull Path resolvePath(@NotNull FilePath path, ClientOptions repoResolver) throws IOException {
		Path resolved;
		try {
			resolved = repoResolver.resolve(path);
		} catch (PathResolutionException ex) {
			// Resolution failures are rethrown as IOException so callers need only handle I/O
			// errors.
			throw new IOException(ex);
		}

		return resolved;
	}

	private static void logMessage(String msg) {
		if (verboseLogging) {
			scannerLog.info(msg);
		} else {
			scannerLog.debug(msg);
		}
	}

	private static boolean isLogEnabled(boolean verbose) {
		// Verbose mode always reports true; otherwise the trace or debug level of the scanner
		// logger decides.
		if (verboseLogging) {
			return true;
		} else if (verbose) {
			return scannerLog.isTraceEnabled();
		} else {
			return scannerLog.isDebugEnabled();
		}
	}

	private static void traceSubmodule(TreeEntry statusEntry, ClientOptions repoResolver) {
		if (tracePath != null) {
			String path = PathStrings.normalize(statusEntry.getName().toPortableString());
			String realPath = PathStrings.normalize(statusEntry.getPath().toPortableString());
			// Only the configured value is lowercased; the normalized paths are compared as
			// returned by PathStrings.
			String tracePath = StatusScanner.tracePath.toLowerCase();
			if (path.endsWith(tracePath) || realPath.endsWith(tracePath)) {
				scannerLog.info("trace: " + statusEntry.toString() + " (" + repoResolver.getRoot() + ")");
			}
		}
	}

	private static @Nullable ObjectId readLfsPointer(@NotNull RepoRef tree, @NotNull FilePath path, @NotNull FilterFactory filterFactory) throws CancelledException, PathResolutionException, RefException {
		try {
			Path file = tree.resolve(path);
			// Files over 1024 bytes are not read and give null, which the state lambda treats as
			// not matching the index id.
			if (Files.size(file) > 1024L) {
				return null;
			}

			byte[] data;
			// line endings are normalized from CRLF to LF before the pointer is parsed
			try (InputStream in = new LineEndingInputStream(Files.newInputStream(file), new byte[]{13, 10}, new byte[]{10})) {
				data = Streams.readAll(in);
			}

			// The filter factory turns the normalized bytes into the object id that is compared
			// with the index id.
			return filterFactory.apply(new ByteArrayInputStream(data), data.length, ContentMode.DEFAULT, null);
		} catch (NoSuchFileException ex) {
			// A missing working file simply has no pointer.
			return null;
		} catch (IOException ex) {
			throw new RefException(ex);
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
		// The cast to T is erased at run time, so any Throwable, checked or not, propagates as is;
		// the RuntimeException return type lets callers write throw rethrow(t) so the compiler
		// sees the path end.
		throw (T) cause;
	}
}
