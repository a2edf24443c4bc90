/*
 * Repository2 wraps one on-disk git repository: static helpers locate and validate repository
 * directories, open instances, and offer tree, blob, reflog and config utilities, while each
 * instance owns a set of stores. Opening resolves a RepositoryLayout, constructs the instance
 * (registering tracked ones in the static openRepositories map) and only then builds the ref
 * store, replacements, object database, filtered object access, config, maintenance and commit
 * parser in initStores. Reads of commits, trees, tags and blobs go through treeReader and objects
 * behind a ThreadGuard call. Writes of new objects compute the id from the content, insert into
 * the object database and then call reopenState, which closes the stores, reopens the layout and
 * rebuilds them. Filtered views and isolated copies share the original's stores and thread guard
 * instead of building their own.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Repository2 implements Closeable {
	/**
	 * Resolved under a candidate directory by hasGitDir to require a .git entry there.
	 */
	public static final ContextRef GIT_DIR_NAME = ContextRef.of(".git");
	private static final Logger LOG = LoggerFactory.getLogger("norterex.core.repository");
	/**
	 * Supplies the referencesFirst value runInContext uses when the caller passes null.
	 */
	private static final com.miratra.q.core.prop.FlagProperty defaultSettings = new DefaultSettings();
	// Tracked repositories, each mapped to an exception recording where it was opened
	private static final Map openRepositories = new TrackingMap();
	/**
	 * Taken from the layout once at construction and used to label registration exceptions;
	 * reloadLayout replaces layout but leaves this field as it was.
	 */
	@NotNull
	private final Path gitDir;
	@NotNull
	private final ObjectSetChecker objectFilter;
	@NotNull
	private final RepositoryOptions options;
	/**
	 * Set for instances created through openWithCache and for copies of tracked ones; only these
	 * are put in openRepositories by the constructor, and close asserts it.
	 */
	private final boolean tracked;
	@NotNull
	private final RepoRefCache cache;
	@NotNull
	private final RepositoryCacheFactory cacheFactory;
	@NotNull
	private final ThreadGuard threadGuard;
	/**
	 * Not final because reloadLayout swaps in a freshly opened layout.
	 */
	@NotNull
	RepositoryLayout layout;
	/**
	 * Filtered object access over objectDatabase; closeStores sets it to null, and its nullness is
	 * how closeStores tells whether stores are open.
	 */
	@NotNull
	ObjectAccess objects;
	@NotNull
	private ObjectReplacements refs;
	@NotNull
	private ObjectDatabase objectDatabase;
	@NotNull
	private RefStore refStore;
	@NotNull
	private CommitParser treeReader;
	@NotNull
	private RepositoryConfig config;
	@NotNull
	private Maintenance maintenance;

	public static void initialize() {
		HistoryIterator.init();
	}

	/**
	 * Any RefException from locating or validating the layout yields false, logged only at debug
	 * level.
	 */
	public static boolean isRepository(@NotNull Path path, @NotNull RepositoryOptions options) {
		try {
			RepositoryLayout layout = RepositoryLayout.findRepository(path, options.getPath(), true);
			return isValidRepository(layout.getWorkTree(), layout.getGitDir(), options);
		} catch (RefException e) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(e.getMessage(), e);
			}

			return false;
		}
	}

	/**
	 * Unlike isRepository, a RefException from findRepository propagates here. A valid layout
	 * yields its work tree, or its root dir when the work tree is null.
	 */
	@Nullable
	public static Path resolveGitDir(Path path, RepositoryOptions options) {
		RepositoryLayout layout = RepositoryLayout.findRepository(path, options.getPath(), true);
		Path dir = layout.getWorkTree();
		if (!isValidRepository(dir, layout.getGitDir(), options)) {
			return null;
		} else {
			return dir != null ? dir : layout.getRootDir();
		}
	}

	/**
	 * Wraps getGitDir, turning a RefException into null with a debug log.
	 */
	@Nullable
	public static Path findGitDir(Path zerothPath, @NotNull Path compatRevision) {
		try {
			return getGitDir(zerothPath, compatRevision);
		} catch (RefException e) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("No admin directory at " + zerothPath + ": " + e.getMessage(), e);
			}

			return null;
		}
	}

	@NotNull
	public static Path getGitDir(Path path, @NotNull Path compatRevision) {
		return RepositoryLayout.findRepository(path, compatRevision, true).getGitDir();
	}

	/**
	 * True only when the path resolves to a layout that reports itself bare; a lookup failure
	 * gives false.
	 */
	public static boolean isAdminDir(@NotNull Path adminPath, @NotNull Path zerothPath) {
		try {
			return RepositoryLayout.findRepository(adminPath, zerothPath, true).isBare();
		} catch (RefException e) {
			return false;
		}
	}

	/**
	 * Walks upward by recursion: the normalized path itself is tested first, then each parent,
	 * returning the first that isRepository accepts, or null once getParent returns null at the
	 * root. For /a/b/c with a repository at /a, the checks run on /a/b/c, /a/b, then /a.
	 * Normalizing first removes . and .. segments, so /a/b/../c is searched as /a/c.
	 */
	@Nullable
	public static Path findWorkingTree(@NotNull Path adminPathOrWorkingTreePath, @NotNull RepositoryOptions options) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Trying to find working tree at " + adminPathOrWorkingTreePath);
		}

		Path normalizedPath = adminPathOrWorkingTreePath.normalize();
		if (isRepository(normalizedPath, options)) {
			return normalizedPath;
		}

		Path superPath = normalizedPath.getParent();
		return superPath != null ? findWorkingTree(superPath, options) : null;
	}

	/**
	 * Adds to findWorkingTree the requirement that the found directory contains a .git entry,
	 * checked through hasGitDir.
	 */
	@Nullable
	public static Path findValidWorkingTree(@NotNull Path adminPathOrWorkingTreePath, @NotNull RepositoryOptions options) {
		Path workingTree = findWorkingTree(adminPathOrWorkingTreePath, options);
		if (workingTree != null && hasGitDir(workingTree, options)) {
			return workingTree;
		} else {
			return null;
		}
	}

	public static boolean hasGitDir(Path possibleSubdir, RepositoryOptions options) {
		return isRepository(possibleSubdir, options) && Files.exists(possibleSubdir.resolve(GIT_DIR_NAME.toRelativePath()));
	}

	/**
	 * Null passes through; otherwise the id is peeled, and a missing object gives back the same id
	 * (see peelToCommit).
	 */
	@Nullable
	public static ObjectId peelIfPresent(@Nullable ObjectId id, @NotNull Repository2 context) {
		if (id == null) {
			return null;
		} else {
			return context.peelToCommit(id);
		}
	}

	/**
	 * The node cache is looked up by the repository's layout, and the walker pairs it with a
	 * commit query for the same repository.
	 */
	public static CacheWalker newContext(Repository2 context) {
		NodeCache nodeCache = NodeCacheProvider.getInstance().getNodeCache(context.layout);
		return new CacheWalker(nodeCache, CommitQuery.forRepository(context));
	}

	/**
	 * The lookup starts from the tree's tree id; a missing path or a path naming a directory
	 * yields null.
	 */
	@Nullable
	public static Object readFileFromTree(@NotNull ContextRef path, @NotNull CommitInfo4 tree, @NotNull Repository2 context, @NotNull ConsumeFunction action) throws GitException {
		return readFileInternal(path, tree.getTreeId(), context, action, false);
	}

	@Nullable
	public static Object readFileFromCommit(@NotNull ContextRef path, @NotNull ObjectId commitId, @NotNull Repository2 context, @NotNull ConsumeFunction action) throws GitException {
		return readFileInternal(path, commitId, context, action, false);
	}

	/**
	 * Same lookup as readFileFromCommit, but a missing path or a path naming a tree throws
	 * GitException instead of returning null.
	 */
	@Nullable
	public static Object readRequiredFile(@NotNull ContextRef path, @NotNull ObjectId commitId, @NotNull Repository2 context, @NotNull ConsumeFunction action) throws GitException {
		return readFileInternal(path, commitId, context, action, true);
	}

	/**
	 * Looks up the path without creating entries and without deep search; an absent entry or one
	 * without an object id gives null, otherwise the pair is the object id and the entry type
	 * taken from the triplet's third element.
	 */
	@Nullable
	public static ApiPair lookupFileEntry(@NotNull ContextRef path, @NotNull ObjectId commitId, @NotNull Repository2 context) throws ObjectCorruptException, MissingObjectException, ObjectLoadException {
		Triplet entry = context.findFileEntry(path, false, commitId, false);
		if (entry == null) {
			return null;
		} else {
			ObjectId id = entry.getSecond();
			if (id == null) {
				return null;
			} else {
				return new ApiPair(id, entry.getThird());
			}
		}
	}

	/**
	 * Streams the blob through BinaryDetector; readRequiredBlob makes a null consumer result fail
	 * before the Boolean cast is unboxed.
	 */
	public static boolean isBinaryBlob(@NotNull ObjectId blobId, @NotNull Repository2 context) throws GitException {
		return (Boolean) readRequiredBlob(context, blobId, stream -> isBinaryStream(stream));
	}

	@Nullable
	public static Object readBlob(Repository2 self, ObjectId expectedBlobId, @NotNull ConsumeFunction action) throws GitException {
		return self.readBlobWith(expectedBlobId, action);
	}

	@NotNull
	public static Object readRequiredBlob(Repository2 self, ObjectId expectedBlobId, @NotNull ConsumeFunction action) throws GitException {
		return AssertUtil.notNull(readBlob(self, expectedBlobId, action));
	}

	/**
	 * Reads the ref's reflog without includeAll and flattens it in log order, adding each entry's
	 * old id before its new id and skipping nulls. Duplicates are kept, so entries a→b then b→c
	 * give [a, b, b, c].
	 */
	public static List collectRefCommits(@NotNull Branch ref, @NotNull Repository2 context) {
		List revisions = new ArrayList();
		Iterator iterator = context.readReflog(ref.getFullName(), false).iterator();

		while (iterator.hasNext()) {
			ReflogEntry entry = (ReflogEntry) iterator.next();
			ObjectId oldId = entry.getOldId();
			ObjectId newId = entry.getNewId();
			if (oldId != null) {
				revisions.add(oldId);
			}

			if (newId != null) {
				revisions.add(newId);
			}
		}

		return revisions;
	}

	/**
	 * Works in two phases. First, the old ids from the reflog of each distinct, non-hidden ref
	 * other than refs/stash are gathered as candidates. Then, for each candidate, everything
	 * getTree reports reachable from it is removed from the set. The second phase iterates a copy
	 * because members shrinks while it runs, and a candidate whose object cannot be read is
	 * skipped with its RefException ignored.
	 */
	public static Set findDanglingCommits(Repository2 context) throws RefException {
		Set members = new HashSet();
		List<RefHandle> refs = context.listRefs();
		Iterator refNames = refs.stream().map((ref) -> {
			return ref.getName();
		}).collect(Collectors.toSet()).iterator();

		// The do-while skips hidden refs; when names run out, the method finishes inside the
		// branch below rather than by leaving this loop.
		while (true) {
			String name;
			do {
				if (!refNames.hasNext()) {
					Iterator iterator2 = (new HashSet(members)).iterator();

					while (iterator2.hasNext()) {
						ObjectId id = (ObjectId) iterator2.next();

						try {
							CommitInfo4 tree = context.getTree(id);
							tree.getReachable().forEach(members::remove);
						} catch (RefException ignored) {
						}
					}

					return members;
				}

				name = (String) refNames.next();
			} while (Branch.isHidden(Branch.of(name)));

			// The stash reflog is not scanned, so its old entries never become candidates.
			if (!name.equals("refs/stash")) {
				List reflog = context.readReflog(name, false);
				Iterator iterator = reflog.iterator();

				while (iterator.hasNext()) {
					ReflogEntry it = (ReflogEntry) iterator.next();
					ObjectId commitId = it.getOldId();
					if (commitId != null) {
						members.add(commitId);
					}
				}
			}
		}
	}

	/**
	 * Reads the full reflog (includeAll true) and matches only new ids, so a commit that appears
	 * solely as an old id does not count.
	 */
	public static boolean isCommitOnRef(@NotNull Branch ref, @NotNull ObjectId id, @NotNull Repository2 context) {
		List<ReflogEntry> reflog = context.readReflog(ref.getFullName(), true);
		return reflog.stream().anyMatch((e) -> {
			return id.equals(e.getNewId());
		});
	}

	@NotNull
	public static GitConfig openConfig(RepositoryOptions options) throws ConfigException {
		return GitConfig.forSystem(options);
	}

	@NotNull
	public static GitConfig openUserConfig(RepositoryOptions options) throws ConfigException {
		return GitConfig.forGlobal(options);
	}

	/**
	 * Looks upward for a working tree; with none found, the system config from openConfig is
	 * returned, otherwise the config file of the git dir found from that working tree.
	 */
	@NotNull
	public static ConfigView openRepositoryConfig(@NotNull Path path, @NotNull RepositoryOptions options) throws ConfigException {
		Path workDir = findWorkingTree(path, options);
		Path repoDir = workDir != null ? getGitDir(workDir, options.getPath()) : null;
		if (workDir == null) {
			return openConfig(options);
		} else {
			return GitConfig.loadFile(repoDir, options);
		}
	}

	@NotNull
	public static GitConfig openConfigFile(@NotNull Path path, @NotNull RepositoryOptions options) {
		return GitConfig.forGitDir(path, options);
	}

	public static Repository2 open(@Nullable Path adminDir, @Nullable Path workingTree, @NotNull RepositoryOptions options) {
		return openWithFilter(adminDir, workingTree, options, ObjectSetChecker.NONE);
	}

	public static Repository2 openGitDir(@NotNull Path gitDir, @NotNull RepositoryOptions options) {
		return openWithFilter(gitDir, null, options, ObjectSetChecker.NONE);
	}

	public static Repository2 openWithFilter(@Nullable Path adminDir, @Nullable Path workingTree, @NotNull RepositoryOptions options, @NotNull ObjectSetChecker filter) {
		return openWithCache(adminDir, workingTree, options, filter, RepositoryCacheFactory.DEFAULT);
	}

	/**
	 * Every open path ends here. The instance is built with a ThreadGuard bound to the calling
	 * thread and registered as tracked, and only then are its stores built by initStores, which
	 * throws if the repository format check fails.
	 */
	public static Repository2 openWithCache(@Nullable Path adminDir, @Nullable Path workingTree, @NotNull RepositoryOptions options, @NotNull ObjectSetChecker filter, @NotNull RepositoryCacheFactory cacheFactory) {
		RepositoryLayout layout = resolveLayout(adminDir, workingTree, options);
		Repository2 self = new Repository2(layout, filter, cacheFactory, new ThreadGuard(layout.getGitDir(), Thread.currentThread()), options, true);
		self.initStores();
		return self;
	}

	/**
	 * Builds an untracked view that keeps the new filter in objectFilter but shares the original's
	 * object access, object database, ref store, commit parser, config and thread guard. The
	 * shared stores remain owned by the original, and close asserts tracked, which this view is
	 * not.
	 */
	@NotNull
	public static Repository2 withObjectFilter(@NotNull Repository2 self, @NotNull ObjectSetChecker filter) {
		Repository2 filteredRepository = new Repository2(self.layout, filter, self.cacheFactory, self.threadGuard, self.options, false);
		filteredRepository.objectDatabase = self.objectDatabase;
		filteredRepository.objects = self.objects;
		filteredRepository.refStore = self.refStore;
		filteredRepository.treeReader = self.treeReader;
		filteredRepository.config = self.config;
		return filteredRepository;
	}

	public static boolean isBinaryData(byte[] data) {
		return BinaryDetector.isBinary(data);
	}

	public static boolean isBinaryPrefix(byte[] data, int length) {
		return BinaryDetector.isBinary(data, length);
	}

	/**
	 * An IOException from the detector is wrapped in GitException.
	 */
	public static boolean isBinaryStream(InputStream is) throws GitException {
		try {
			return BinaryDetector.isBinary(is);
		} catch (IOException e) {
			throw new GitException(e);
		}
	}

	/**
	 * The stream is closed by try-with-resources even when detection fails.
	 */
	public static boolean isBinaryFile(Path path) throws GitException {
		try {
			try (InputStream is = Files.newInputStream(path)) {
				return isBinaryStream(is);
			}
		} catch (IOException e) {
			throw new GitException(e);
		}
	}

	/**
	 * Prints, for each registered repository, the stack trace captured when it was registered;
	 * holding the map's lock keeps the iteration consistent with put and remove done under the
	 * same lock.
	 */
	public static void dumpOpenRepositories() {
		synchronized (openRepositories) {
			Iterator iterator = openRepositories.keySet().iterator();

			while (iterator.hasNext()) {
				Repository2 repository = (Repository2) iterator.next();
				((Exception) openRepositories.get(repository)).printStackTrace();
			}
		}
	}

	/**
	 * Produces seconds since the epoch followed by a signed hhmm offset built from the minutes
	 * offset. For a time of 1234567 ms and offset -330: sign is "-", offset becomes 330, hours 5,
	 * minutes 30, giving "1234 -0530". The name and email are not written, but both must be
	 * non-null.
	 */
	public static String formatAuthorship(PersonIdent who) throws GitException {
		if (who.getName() != null && who.getEmailAddress() != null) {
			int offset = who.getTimeZoneOffset();
			String sign = offset < 0 ? "-" : "+";
			if (offset < 0) {
				offset = -offset;
			}

			int offmin = offset % 60;
			int offhour = offset / 60;
			return String.format("%d %s%02d%02d", who.getWhen().getTime() / 1000L, sign, offhour, offmin);
		} else {
			throw new GitException("Can't write authorship with missing name or email.");
		}
	}

	/**
	 * Requires exactly one match: no match and an ambiguous prefix matching several objects both
	 * throw.
	 */
	@NotNull
	public static ObjectId findCommit(@NotNull String prefix, @NotNull Repository2 context) throws GitException {
		Set ids = new HashSet();
		context.collectCommitsWithPrefix(prefix, ids);
		if (ids.size() != 1) {
			throw new GitException("Could not find commit for " + prefix);
		} else {
			return (ObjectId) ids.iterator().next();
		}
	}

	/**
	 * Valid means the layout resolves and its common dir contains an objects directory; resolution
	 * errors become false.
	 */
	public static boolean isValidRepository(@Nullable Path commonDir, @Nullable Path gitDir, @NotNull RepositoryOptions options) {
		try {
			return hasAdminDirectory(resolveLayout(commonDir, gitDir, options));
		} catch (RefException e) {
			LOG.debug(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Unlike isValidRepository, resolution errors from resolveLayout propagate to the caller.
	 */
	public static void requireValidAdminDir(@Nullable Path dir, @Nullable Path workingTree, @NotNull RepositoryOptions options) throws GitException {
		if (!hasAdminDirectory(resolveLayout(dir, workingTree, options))) {
			throw new GitException(".git-admin does not look valid");
		}
	}

	/**
	 * Rejects an empty path and any segment that is empty, . or .., equal to .git in any case,
	 * ending in a dot or space, or holding a control character, DEL, a backslash or one of
	 * <>"|?*:. The split limit -1 keeps trailing empty segments, so "a/" and "a//b" fail on an
	 * empty segment; "docs/readme.md" passes, while "src/.GIT/x" and "dir/name." fail.
	 */
	public static boolean isValidFilePath(ContextRef path) {
		String value = path.getPath();
		if (value.isEmpty()) {
			return false;
		} else {
			String[] parts = value.split("/", -1);
			String[] segments = parts;
			int len = parts.length;

			for (int i = 0; i < len; ++i) {
				String segment = segments[i];
				if (segment.isEmpty()) {
					return false;
				}

				if (segment.equals(".") || segment.equals("..")) {
					return false;
				}

				if (segment.equalsIgnoreCase(".git")) {
					return false;
				}

				if (segment.endsWith(".") || segment.endsWith(" ")) {
					return false;
				}

				for (int j = 0; j < segment.length(); ++j) {
					char ch = segment.charAt(j);
					if (ch <= 31 || ch == 127) {
						return false;
					}

					if (ch == '\\') {
						return false;
					}

					if ("<>\"|?*:".indexOf(ch) >= 0) {
						return false;
					}
				}
			}

			return true;
		}
	}

	public static byte[] getEmptyContent() {
		return ByteConstants.EMPTY;
	}

	/**
	 * Returns null unless both user.name and user.email are configured. The offset is the system
	 * zone's offset at that instant in minutes, so 7200 seconds for UTC+2 gives 120.
	 */
	@Nullable
	public static PersonIdent createDefaultAuthor(Repository2 context) throws ConfigException {
		GitConfig config = context.getConfig();
		String name = config.findValue("user", (String) null, "name");
		if (name == null) {
			return null;
		} else {
			String email = config.findValue("user", (String) null, "email");
			if (email == null) {
				return null;
			} else {
				Instant now = Instant.ofEpochMilli(System.currentTimeMillis());
				int offset = ZoneId.systemDefault().getRules().getOffset(now).getTotalSeconds() / 60;
				return PersonIdent.create(name, email, new Date(now.toEpochMilli()), offset);
			}
		}
	}

	/**
	 * Falls back to the given path itself when it does not open as a repository.
	 */
	@NotNull
	public static Path findRootOrSelf(@NotNull Path path, @NotNull RepositoryOptions options) {
		try {
			return RepositoryLayout.open(path, null, options.getPath()).getCommonDir();
		} catch (RefException e) {
			return path;
		}
	}

	/**
	 * A null referencesFirst takes its value from defaultSettings; when it is false, the task runs
	 * on a withObjectFilter view whose filter wraps the current one with wrapWithNoTrees,
	 * otherwise on this instance unchanged.
	 */
	public static Object runInContext(@NotNull Repository2 self, @NotNull String source, @Nullable Boolean referencesFirst, @NotNull RepositoryFunction task) throws GitException {
		if (referencesFirst == null) {
			referencesFirst = defaultSettings.getValue();
		}

		if (!referencesFirst) {
			self = withObjectFilter(self, ObjectSetChecker.wrapWithNoTrees(self.objectFilter));
		}

		return task.run(self);
	}

	// The first command in the sequencer todo list tells a pending cherry-pick from a pending revert
	@Nullable
	public static StateType readSequencerState(Path gitDir) {
		Path todo = gitDir.resolve("sequencer/todo");
		if (!Files.isRegularFile(todo)) {
			return null;
		} else {
			List lines;
			try {
				lines = Files.readAllLines(todo);
			} catch (IOException e) {
				LOG.warn(e.getMessage());
				return null;
			}

			if (lines.size() < 1) {
				return null;
			} else {
				String line = (String) lines.get(0);
				int delim = TextUtil.indexOfAny(line, " \t\r\n");
				if (delim >= 1) {
					line = line.substring(0, delim);
				}

				if ("pick".equals(line)) {
					return StateType.CHERRY_PICKING_COMMITTED;
				} else {
					return "revert".equals(line) ? StateType.REVERTING_COMMITTED : null;
				}
			}
		}
	}

	/**
	 * Only assigns fields and registers tracked instances; no store is built here, so callers must
	 * run initStores or copy stores in before use. The cache factory receives this before any of
	 * those stores exist.
	 */
	private Repository2(@NotNull RepositoryLayout layout, @NotNull ObjectSetChecker objectFilter, @NotNull RepositoryCacheFactory cacheFactory, @NotNull ThreadGuard threadGuard, @NotNull RepositoryOptions options, boolean tracked) {
		this.gitDir = layout.getGitDir();
		this.objectFilter = objectFilter;
		this.options = options;
		this.tracked = tracked;
		this.layout = layout;
		RepoRefCache cache = cacheFactory.create(this);
		this.cache = cache;
		this.cacheFactory = cacheFactory;
		this.threadGuard = threadGuard;
		if (tracked) {
			synchronized (openRepositories) {
				openRepositories.put(this, new Exception(this.gitDir.toString()));
			}
		}

	}

	/**
	 * Stores are closed through closeResources before the registration is removed, so if closing
	 * throws, the instance stays listed in openRepositories.
	 */
	@Override
	public final void close() {
		AssertUtil.check(this.tracked);
		this.closeResources();
		synchronized (openRepositories) {
			openRepositories.remove(this);
		}
	}

	/**
	 * Returns the layout's object format, which serves here as the ObjectIdFactory for parsing ids
	 * such as those in MERGE_HEAD.
	 */
	public final ObjectIdFactory getRefMap() {
		return this.layout.getObjectFormat();
	}

	@NotNull
	public final Path getAdminDir() {
		return this.layout.getGitDir();
	}

	@NotNull
	public final Path getCommonDir() {
		return this.layout.getCommonDir();
	}

	@Nullable
	public final Path getWorkingTree() {
		return this.layout.getWorkTree();
	}

	public final RepositoryOptions getOptions() {
		this.getThreadGuard().run();
		return this.options;
	}

	@NotNull
	public final ObjectSetChecker getObjectFilter() {
		return this.objectFilter;
	}

	/**
	 * The work tree when there is one, otherwise the admin dir, as for a bare repository.
	 */
	public final Path getRootDir() {
		Path root = this.getWorkingTree();
		return root != null ? root : this.getAdminDir();
	}

	/**
	 * Loads with fullCommit false through the cached object access.
	 */
	@NotNull
	public final CommitStructure getCommit(ObjectId id) throws MissingObjectException {
		return this.getCommitObject(id, false, true);
	}

	/** The paths of the files the commit changed against its first parent. */
	@NotNull
	public final Set getChangedFiles(@NotNull ObjectId commitId) {
		return ChangedFiles.of(this, commitId);
	}

	@Nullable
	public final CommitStructure tryGetCommit(ObjectId commitId) {
		try {
			return this.getCommitObject(commitId, false, true);
		} catch (MissingObjectException e) {
			return null;
		}
	}

	@Nullable
	public final CommitInfo4 tryGetTree(ObjectId id) {
		try {
			return this.readTree(id);
		} catch (MissingObjectException e) {
			return null;
		}
	}

	@NotNull
	public final CommitInfo4 getTree(@NotNull ObjectId id) throws MissingObjectException {
		return this.readTree(id);
	}

	/**
	 * True only when loading the id through getCommitObject succeeds; a MissingObjectException
	 * gives false.
	 */
	public final boolean hasObject(@NotNull ObjectId id) {
		return this.tryGetCommit(id) != null;
	}

	/**
	 * Returns the id of the commit the parser loads for id; a missing object gives back id
	 * unchanged rather than failing.
	 */
	@NotNull
	public final ObjectId peelToCommit(@NotNull ObjectId id) {
		try {
			return this.dereferenceToCommit(id);
		} catch (MissingObjectException e) {
			return id;
		}
	}

	@Nullable
	public final ObjectId resolveHead() {
		return this.resolveRevision(Branch.HEAD);
	}

	/**
	 * Unlike resolveHead, this does not peel: it returns the HEAD ref's own object id, or null
	 * when HEAD is not found.
	 */
	@Nullable
	public final ObjectId resolveHeadRef() {
		RefHandle head = this.getRef("HEAD");
		return head != null ? head.getObjectId() : null;
	}

	@NotNull
	public final ObjectId requireHead() throws GitException {
		ObjectId headId = this.resolveHead();
		if (headId == null) {
			throw new GitException("Could not resolve HEAD.");
		} else {
			return headId;
		}
	}

	/**
	 * An ObjectIdWrapper gives its id as is, without peeling; any other revision is treated as a
	 * Branch, looked up by full name and peeled to a commit.
	 */
	@Nullable
	public final ObjectId resolveRevision(@NotNull NamedObject revision) {
		return revision instanceof ObjectIdWrapper ? ((ObjectIdWrapper) revision).getObjectId() : this.resolveRefToCommit(((Branch) revision).getFullName());
	}

	@NotNull
	public final ObjectId requireRevision(@NotNull NamedObject revision) throws GitException {
		ObjectId revisionId = this.resolveRevision(revision);
		if (revisionId == null) {
			throw new GitException("Could not resolve commit '" + revision.getName() + "'.");
		} else {
			return revisionId;
		}
	}

	/**
	 * INDEX has no tree id and gives null; a commit id or commit ref is loaded and its tree id
	 * returned; a ref with neither throws.
	 */
	@Nullable
	public final ObjectId resolveTreeRef(@NotNull TreeRef stateRef) throws GitException {
		if (stateRef == TreeRef.INDEX) {
			return null;
		} else if (stateRef.getCommitId() != null) {
			return this.getTree(stateRef.getCommitId()).getTreeId();
		} else if (stateRef.getCommitRef() != null) {
			return this.getTree(this.requireRevision(stateRef.getCommitRef())).getTreeId();
		} else {
			throw new GitException("Unknown tree ref " + stateRef);
		}
	}

	@NotNull
	public final Path requireWorkTree() {
		return AssertUtil.notNull(this.getWorkingTree());
	}

	@NotNull
	public final Path getIndexFile() {
		return this.getAdminDir().resolve("index");
	}

	public final boolean isBare() {
		return this.getWorkingTree() == null;
	}

	/**
	 * True as soon as any remote has remote.<name>.promisor set true or any partialclonefilter
	 * value; with no remotes the list is empty and the result is false.
	 */
	public final boolean isPartialClone() throws ConfigException {
		GitConfig config = this.getConfig();
		List subsections = ListUtil.nullToEmpty(config.getSubsections("remote"));
		Iterator iterator = subsections.iterator();

		while (iterator.hasNext()) {
			String remote = (String) iterator.next();
			if (!config.getBooleanOrDefault("remote", remote, "promisor", false) && config.findValue("remote", remote, "partialclonefilter") == null) {
				continue;
			}

			return true;
		}

		return false;
	}

	/**
	 * Works in three stages: a fast allPresent check, then the object filter's checkTrees, then a
	 * per-id check in BY_ID order that throws on the first id the database lacks, naming it and
	 * adding a fetch hint when isPartialClone. Reaching the end means every id was found on the
	 * slow path even though the first check failed, which is logged as a warning.
	 */
	public final void ensureObjectsPresent(@NotNull Set objectIds) throws GitException {
		if (ObjectSetChecker.allPresent(objectIds, this)) {
			return;
		}

		if (this.objectFilter.checkTrees(objectIds, this)) {
			return;
		}

		Iterator iterator = ListUtil.sorted(objectIds, ObjectIdOrder.BY_ID).iterator();

		while (iterator.hasNext()) {
			ObjectId objectId = (ObjectId) iterator.next();
			if (!this.hasObjectOfType(objectId, (GitObjectType) null)) {
				throw new GitException("Missing blob " + objectId, this.isPartialClone() ? "Not all objects (blobs) could be fetched from the server." : null);
			}
		}

		LOG.warn("Some objects were temporarily not present, but now they are.");
	}

	/**
	 * Runs the action on the instance from copyForThread and removes that copy from
	 * openRepositories in finally, whether or not the action throws; the copy's shared stores are
	 * not closed here.
	 */
	public final Object runInIsolatedCopy(@NotNull RepositoryFunction action) throws GitException {
		Repository2 repository = this.copyForThread();

		Object result;
		try {
			result = action.run(repository);
		} finally {
			openRepositories.remove(repository);
		}

		return result;
	}

	/**
	 * Unlike createDefaultAuthor, a missing user.name or user.email is passed on as null. The
	 * offset is milliseconds divided by 60000, so 7200000 for UTC+2 gives 120 minutes.
	 */
	public final PersonIdent createCurrentAuthor() throws ConfigException {
		GitConfig config = this.getConfig();
		String name = config.findValue("user", (String) null, "name");
		String email = config.findValue("user", (String) null, "email");
		Date now = new Date();
		int offset = TimeZone.getDefault().getOffset(now.getTime()) / 60000;
		return new PersonIdent(name, email, now, offset);
	}

	/**
	 * Rebuilds all stores for a freshly opened layout, then records a new registration exception,
	 * replacing any earlier entry for this instance in the map.
	 */
	public final void reopenState() {
		this.reloadLayout();
		synchronized (openRepositories) {
			openRepositories.put(this, new Exception(this.gitDir.toString()));
		}
	}

	@NotNull
	public RepositoryLayout getLayout() {
		return this.layout;
	}

	/**
	 * Each walker gets its own ObjectCache over the shared object access.
	 */
	@NotNull
	public TreeEntryReader createCommitWalker() {
		this.threadGuard.run();
		ObjectCache traversal = new ObjectCache(this.objects);
		return new CachedTreeSource(traversal, this, this.threadGuard);
	}

	/**
	 * Null start ids are dropped before the walker is built, so (a, null, b) starts from [a, b].
	 */
	@NotNull
	public TreeWalker createRevWalk(boolean firstParentOnly, ObjectId... startIds) {
		this.threadGuard.run();
		return new TreeWalker(Arrays.stream(startIds).filter((id) -> {
			return id != null;
		}).toArray((size) -> {
			return new ObjectId[size];
		}), this.objects, firstParentOnly, false, this.layout.getObjectFormat(), this.threadGuard);
	}

	@NotNull
	public TreeCursor createTreeWalker(@NotNull ObjectId treeId) {
		return new TreeIteratorImpl(treeId, this.objects, 16, this.layout.getObjectFormat(), this.threadGuard);
	}

	/**
	 * The presence check runs first, so a missing id fails with the GitException from
	 * ensureObjectsPresent before any read; the object is then read as a blob and handed to the
	 * action.
	 */
	@Nullable
	public Object readBlobWith(ObjectId blobId, @NotNull ConsumeFunction action) throws GitException {
		this.threadGuard.run();
		this.ensureObjectsPresent(Collections.singleton(blobId));
		BlobObject blob = (BlobObject) this.objects.readObject(blobId, GitObjectType.blob);
		return blob.readWith(action);
	}

	public boolean hasObjectOfType(@NotNull ObjectId id, @Nullable GitObjectType type) throws RefException {
		this.threadGuard.run();
		return this.objects.getDatabase().contains(id, type);
	}

	/**
	 * Unlike readBlobWith, this skips the presence check and reads directly.
	 */
	@NotNull
	public ObjectStream openBlobStream(@NotNull ObjectId blobId) throws ObjectCorruptException, MissingObjectException, ObjectLoadException {
		this.threadGuard.run();
		BlobObject blob = (BlobObject) this.objects.readObject(blobId, GitObjectType.blob);
		return new ObjectStream(this, blob);
	}

	@Nullable
	public Triplet findFileEntry(@NotNull ContextRef path, boolean create, @NotNull ObjectId root, boolean deep) throws ObjectCorruptException, MissingObjectException, ObjectLoadException {
		this.threadGuard.run();
		return TreePathFinder.findInTree(path, ContextRef.EMPTY, create, deep, root, new RawTreeWalker(16, this.layout.getObjectFormat()), this.objects);
	}

	/**
	 * The iterator receives suppliers, so each call it makes to the first builds a new
	 * RepositoryObjectSource over this instance; the config is loaded now, when the iterator is
	 * created.
	 */
	@NotNull
	public HistoryIterator createHistoryIterator(int gcPriority, int maxCommitCount) throws ConfigException {
		this.threadGuard.run();
		return new HistoryIterator(() -> {
			return new RepositoryObjectSource(this);
		}, this.getConfig(), gcPriority, maxCommitCount, () -> {
			return this.threadGuard;
		});
	}

	/**
	 * With cache true, reads go through the filtered, cached object access; with cache false,
	 * through a plain wrapper over the object database.
	 */
	@NotNull
	public CommitStructure getCommitObject(ObjectId objectId, boolean fullCommit, boolean cache) throws MissingObjectException {
		this.threadGuard.run();
		return this.treeReader.loadCommit(objectId, cache ? this.objects : new ObjectDatabaseWrapper(this.objectDatabase), fullCommit);
	}

	@NotNull
	public CommitInfo4 readTree(ObjectId objectId) throws MissingObjectException {
		this.threadGuard.run();
		return this.treeReader.loadFullCommit(objectId, this.objects, false);
	}

	@NotNull
	public NoteKey readObject(@NotNull ObjectId objectId) throws ObjectCorruptException, TypeMismatchException, MissingObjectException, ObjectLoadException {
		this.threadGuard.run();
		return this.treeReader.loadTag(objectId, this.objects);
	}

	@NotNull
	public ObjectId dereferenceToCommit(@NotNull ObjectId objectId) throws MissingObjectException {
		this.threadGuard.run();
		return this.treeReader.loadCommit(objectId, this.objects, false).getId();
	}

	/**
	 * Searches the database by the raw bytes of the prefix and keeps only ids whose hex name
	 * starts with the full prefix. For "abc", the lookup uses "ab", and a found id is kept only if
	 * its name also has "c" third. Matches go into the caller's set, so repeats collapse.
	 */
	public void collectCommitsWithPrefix(@NotNull String prefix, @NotNull Set ids) throws RefException {
		this.threadGuard.run();
		int len = prefix.length();
		// An odd trailing digit does not fill a whole byte; the filter below still checks it
		String readingPrefix;
		if (len % 2 == 1) {
			readingPrefix = prefix.substring(0, len - 1);
		} else {
			readingPrefix = prefix;
		}

		this.objectDatabase.writeRaw(RawParser.fromHexString(readingPrefix), (found) -> {
			ObjectId objectId = found;
			if (objectId.name().startsWith(prefix)) {
				ids.add(objectId);
			}

		});
	}

	/**
	 * Returns the ids ShallowCommits loads from the admin dir, read again on each call.
	 */
	@NotNull
	public Set listLooseObjects() {
		this.threadGuard.run();
		return ShallowCommits.load(this.getAdminDir(), this.getRefMap()).getIds();
	}

	/**
	 * The id is computed from the content with the layout's object format, the blob is inserted
	 * and the stores are rebuilt through reopenState. Unlike writeTree and writeCommit, there is
	 * no check for an existing copy.
	 */
	@NotNull
	public ObjectId writeBlob(byte[] content) throws GitException {
		this.threadGuard.run();
		ObjectId id = GitObject.computeId(GitObjectType.blob, content, this.layout.getObjectFormat());
		BlobObject object = new BlobObject(id, content.length, content, null, this.threadGuard);
		this.objectDatabase.insert(object);
		this.reopenState();
		return id;
	}

	/**
	 * Each item is a CommentBundle holding the name bytes, the object id and the entry type, added
	 * in list order. If the computed tree id already exists, the method returns without inserting
	 * or reopening.
	 */
	@NotNull
	public ObjectId writeTree(List items) throws GitException {
		this.threadGuard.run();
		TreeWriter writer = new TreeWriter(this.layout.getObjectFormat());
		Iterator iterator = items.iterator();

		while (iterator.hasNext()) {
			CommentBundle entry = (CommentBundle) iterator.next();
			writer.addEntry((byte[]) entry.first, (ObjectType) entry.third, (ObjectId) entry.second);
		}

		byte[] treeData = writer.toBytes();
		ObjectId id = GitObject.computeId(GitObjectType.tree, treeData, this.layout.getObjectFormat());
		if (this.objectDatabase.contains(id, GitObjectType.tree)) {
			return id;
		} else {
			ByteArrayObject object = new ByteArrayObject(id, GitObjectType.tree, treeData);
			this.objectDatabase.insert(object);
			this.reopenState();
			return id;
		}
	}

	/**
	 * A missing author or committer falls back to createDefaultAuthor; if either is still null
	 * because user.name or user.email is unset, it throws. The parent list is copied before
	 * formatting, and an existing identical commit is returned without a write.
	 */
	@NotNull
	public ObjectId writeCommit(@NotNull ObjectId treeId, @NotNull List parentIds, @Nullable PersonIdent newAuthor, @Nullable PersonIdent newCommitter, @NotNull String message) throws GitException {
		this.threadGuard.run();
		if (newAuthor == null) {
			newAuthor = createDefaultAuthor(this);
		}

		if (newCommitter == null) {
			newCommitter = createDefaultAuthor(this);
		}

		if (newAuthor != null && newCommitter != null) {
			byte[] commitData = (new CommitFormatter()).format(treeId, new ArrayList(parentIds), newAuthor, newCommitter, message);
			ObjectId id = GitObject.computeId(GitObjectType.commit, commitData, this.layout.getObjectFormat());
			if (this.objectDatabase.contains(id, GitObjectType.commit)) {
				return id;
			} else {
				ByteArrayObject object = new ByteArrayObject(id, GitObjectType.commit, commitData);
				this.objectDatabase.insert(object);
				this.reopenState();
				return id;
			}
		} else {
			throw new GitException("user.name and/or user.email configuration is missing");
		}
	}

	/**
	 * Returns a new list built from a fresh snapshot, so changing it does not affect the store.
	 */
	@NotNull
	public List listRefs() throws RefException {
		this.threadGuard.run();
		RefDatabaseSnapshot refs = this.refStore.snapshot();
		return new ArrayList(refs.refs);
	}

	public RefHandle getRef(@NotNull String name) {
		return RefView.of(this.refStore.findRef(name));
	}

	public RefHandle readTree(@NotNull NodeId node) {
		return this.getRef(node.getName());
	}

	@Nullable
	public ObjectId resolve(@NotNull Branch ref) {
		RefHandle found = this.getRef(ref.getFullName());
		return found != null ? found.getObjectId() : null;
	}

	/**
	 * Regular refs are reported during the store scan; symbolic refs are collected and reported
	 * after it, each with the object its name resolves to, so all regular callbacks come before
	 * any symbolic one. Every scanned ref is asserted to start with the prefix.
	 */
	public void forEachRef(@NotNull String prefix, @NotNull BiConsumer<? super Branch, ? super ObjectId> regularCallback, BiConsumer<? super Branch, ? super Branch> symbolicCallback) throws RefException {
		this.threadGuard.run();
		ArrayList symbolicDeferred = new ArrayList();
		this.refStore.scanRefs(prefix, true, (ref) -> {
			AssertUtil.check(ref.getRefName().startsWith(prefix));
			Branch branch = Branch.of(ref.getRefName());
			if (ref.isSymbolic()) {
				symbolicDeferred.add(ref);
			} else {
				regularCallback.accept(branch, ref.getObjectId());
			}

		});
		Iterator iterator = symbolicDeferred.iterator();

		while (iterator.hasNext()) {
			StoredRef symbolicRef = (StoredRef) iterator.next();
			symbolicCallback.accept(Branch.of(symbolicRef.getRefName()), this.refStore.resolveObject(symbolicRef.getRefName()));
		}

	}

	/**
	 * Covers three cases. With no HEAD ref, the first element is the store's raw resolution of
	 * HEAD when noPeel is set, else null, and the second is null. A symbolic HEAD pointing at
	 * another ref gives that branch and its peeled id. Otherwise there is no branch and the
	 * target's id is returned unpeeled.
	 */
	@NotNull
	public final ObjectIdWrapperPair getHeadState(boolean noPeel) throws RefException {
		RefHandle headRef = this.getRef("HEAD");
		if (headRef == null) {
			return new ObjectIdWrapperPair(noPeel ? this.refStore.resolveObject("HEAD") : null, null);
		} else {
			RefHandle target = headRef.getTarget();
			if (headRef.isSymbolic() && !target.equals(headRef)) {
				String refName = target.getName();
				ObjectId objectId = this.peelToCommit(target.getObjectId());
				return new ObjectIdWrapperPair(Branch.of(refName), objectId);
			} else {
				return new ObjectIdWrapperPair(null, target.getObjectId());
			}
		}
	}

	/**
	 * A missing reflog is logged and gives an empty list; otherwise each message in the pair's
	 * second element is logged as a warning and the entries in its first element are returned.
	 */
	@NotNull
	public List readReflog(String refName, boolean includeAll) {
		ApiPair pair = this.refStore.readReflog(refName, includeAll);
		if (pair == null) {
			LOG.warn("No reflog for " + refName);
			return Collections.emptyList();
		} else {
			Iterator iterator = ((List) pair.second).iterator();

			while (iterator.hasNext()) {
				String s = (String) iterator.next();
				LOG.warn(s);
			}

			return (List) pair.first;
		}
	}

	/**
	 * ensureLoaded runs on every call before the config is handed out.
	 */
	@NotNull
	public GitConfig getConfig() throws ConfigFileException {
		this.config.ensureLoaded();
		return this.config;
	}

	/** Whether the commit is still to be tested by the running bisect. */
	public boolean getBisectState(@NotNull ObjectId commitId) {
		final BisectState state = BisectState.load(this);
		return state != null && state.isActive() && state.isUnmarked(commitId);
	}

	@Nullable
	public StateType getRepositoryState() {
		Path workTree = this.layout.getWorkTree();
		if (workTree == null) {
			return null;
		} else {
			Path dir = this.layout.getGitDir();
			if (Files.isRegularFile(workTree.resolve(".dotest"))) {
				return StateType.REBASING_REBASING;
			} else if (hasFile(dir, ".dotest-merge")) {
				return StateType.REBASING_INTERACTIVE;
			} else if (!hasFile(dir, "rebase-apply/rebasing") && !hasFile(dir, "rebase-apply/applying") && !hasFile(dir, "rebase-apply")) {
				if (hasFile(dir, "rebase-merge/interactive")) {
					return StateType.REBASING_INTERACTIVE;
				} else if (hasFile(dir, "rebase-merge")) {
					return StateType.REBASING_MERGE;
				} else if (hasFile(dir, "MERGE_HEAD")) {
					return StateType.MERGING;
				} else if (hasFile(dir, "BISECT_LOG")) {
					return StateType.BISECTING;
				} else if (refExists(dir, "CHERRY_PICK_HEAD", this.refStore)) {
					return StateType.CHERRY_PICKING;
				} else if (refExists(dir, "REVERT_HEAD", this.refStore)) {
					return StateType.REVERTING;
				} else {
					return hasFile(dir, "sequencer/todo") ? readSequencerState(dir) : null;
				}
			} else {
				return StateType.REBASING_REBASING;
			}
		}
	}

	/**
	 * Reads one id per line of MERGE_HEAD, parsing each strictly and peeling it to a commit; with
	 * withOrigHead, the peeled ORIG_HEAD id is put in front when that file exists. With no
	 * MERGE_HEAD the result is an empty list, even when ORIG_HEAD exists.
	 */
	@NotNull
	public List getMergeHeads(boolean withOrigHead) throws RefException {
		Path wt = this.layout.getGitDir();
		Path mergeHeadFile = wt.resolve("MERGE_HEAD");
		if (!Files.isRegularFile(mergeHeadFile)) {
			return Collections.emptyList();
		} else {
			List result = new ArrayList();
			String[] heads = RepositoryLayout.readFile(mergeHeadFile, true).split("\n");
			ObjectIdFactory objectIdFactory = this.getRefMap();

			for (String objectIdStr : heads) {
				result.add(this.peelToCommit(objectIdFactory.fromStringStrict(objectIdStr)));
			}

			if (withOrigHead) {
				Path origHeadFile = wt.resolve("ORIG_HEAD");
				if (Files.isRegularFile(origHeadFile)) {
					result.addFirst(this.peelToCommit(objectIdFactory.fromStringStrict(RepositoryLayout.readFile(origHeadFile, true))));
				}
			}

			return result;
		}
	}

	/**
	 * Looks only in the hooks directory of the common dir, and a file that is present but not
	 * executable counts as absent.
	 */
	@Nullable
	public Path getHookPath(@NotNull String fileName) {
		Path hookPath = this.layout.getCommonDir().resolve("hooks").resolve(fileName);
		return Files.isExecutable(hookPath) ? hookPath : null;
	}

	@NotNull
	public ObjectReplacements getReplacements() {
		return this.refs;
	}

	public void runMaintenance() throws ConfigException, RefException {
		this.maintenance.run();
	}

	/**
	 * Closes the stores and then marks the thread guard closed; the guard is shared with views and
	 * copies built from this instance.
	 */
	public void closeResources() {
		this.threadGuard.run();
		this.closeStores();
		this.threadGuard.markClosed();
	}

	@NotNull
	protected ThreadGuard getThreadGuard() {
		return this.threadGuard;
	}

	/**
	 * Taken from the firstCount of a fresh ref store snapshot.
	 */
	@Nullable
	public Integer getRepositoryVersion() throws RefException {
		this.threadGuard.run();
		return this.refStore.snapshot().firstCount;
	}

	/**
	 * Stores are closed before the layout is reopened from its git dir, root dir and current dir,
	 * and rebuilt after, so no store outlives the layout it was built for.
	 */
	private void reloadLayout() {
		this.threadGuard.run();
		this.closeStores();
		this.layout = RepositoryLayout.open(this.layout.getGitDir(), this.layout.getRootDir(), this.layout.getCurrentDir());
		this.initStores();
	}

	/**
	 * Shares replacements, the object database, ref store, config and commit parser, but builds a
	 * fresh unfiltered ObjectAccess over the shared database. The thread guard and tracked flag
	 * are copied, so the constructor registers the copy when the original is tracked.
	 */
	@NotNull
	private Repository2 copyForThread() {
		Repository2 repository = new Repository2(this.layout, ObjectSetChecker.NONE, this.cacheFactory, this.threadGuard, this.options, this.tracked);
		repository.refs = this.refs;
		repository.objectDatabase = this.objectDatabase;
		repository.objects = new ObjectAccess(this.objectDatabase, ObjectSetChecker.NONE, this);
		repository.refStore = this.refStore;
		repository.config = this.config;
		repository.treeReader = this.treeReader;
		return repository;
	}

	@Nullable
	private ObjectId resolveRefToCommit(@NotNull String refName) {
		RefHandle ref = this.getRef(refName);
		return ref == null ? null : this.peelToCommit(ref.getObjectId());
	}

	/**
	 * The order follows the dependencies: replacements are read from the ref store, the object
	 * database needs the replacements, object access wraps the database with this instance's
	 * filter, maintenance needs config, database and ref store, and the commit parser needs
	 * shallow commits and maintenance. The format check runs last, after everything is built.
	 */
	private void initStores() {
		// The packed-refs reader given to the store first tells this instance's cache that refs
		// changed, then reads with the default reader.
		this.refStore = RefStore.create(RepositoryLayout.getCommonDir(this.layout), this.layout.getGitDir(), (path, changed, idFactory) -> { this.cache.onRefsChanged(this, changed); return PackedRefsReader.DEFAULT.readPackedRefs(path, changed, idFactory); }, this.getRefMap());
		this.refs = ObjectReplacements.load(this.refStore, this.getRefMap());
		Path objectsDir = ObjectDatabase.resolveObjectsDir(this.layout.getCommonDir());
		this.objectDatabase = new ObjectDatabase(objectsDir, this.refs, this.getRefMap(), this.threadGuard);
		this.objects = new ObjectAccess(this.objectDatabase, this.objectFilter, this);
		this.config = RepositoryConfig.forGitDir(this.layout.getCommonDir(), this.options);
		this.maintenance = new Maintenance(this.layout, this.config, this.objectDatabase, this.refStore);
		ShallowCommits shallowCommits = ShallowCommits.load(this.layout.getGitDir(), this.getRefMap());
		this.treeReader = new CommitParser(shallowCommits, this.maintenance, this.layout.getObjectFormat());
		this.checkRepositoryFormat();
	}

	/**
	 * Versions 0 and 1 pass; a larger version throws a RefException. Any throwable here, including
	 * a failed notNull check, leaves through rethrow without being wrapped.
	 */
	private void checkRepositoryFormat() {
		try {
			Integer repositoryFormatVersion = AssertUtil.notNull(this.layout.getRepositoryFormatVersion());
			if (repositoryFormatVersion > 1) {
				throw new RefException("Unknown repository format \"" + repositoryFormatVersion + "\"; expected \"0\"");
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * When objects is already null, the object database and ref store are asserted to be null too,
	 * so a second call does nothing. Otherwise objects and the ref store are closed and all three
	 * fields are set to null.
	 */
	private void closeStores() {
		if (this.objects == null) {
			AssertUtil.check(this.objectDatabase == null);
			AssertUtil.check(this.refStore == null);
		} else {
			this.objects.close();
			this.objects = null;
			this.objectDatabase = null;
			this.refStore.close();
			this.refStore = null;
		}
	}

	/**
	 * An admin dir takes precedence; with none, the working tree is asserted non-null and the
	 * layout is opened from it.
	 */
	@NotNull
	private static RepositoryLayout resolveLayout(@Nullable Path adminDir, @Nullable Path workingTree, @NotNull RepositoryOptions options) {
		return adminDir != null ? RepositoryLayout.find(adminDir, options.getPath()) : RepositoryLayout.open(AssertUtil.notNull(workingTree), null, options.getPath());
	}

	private static boolean hasAdminDirectory(@NotNull RepositoryLayout layout) {
		return Files.isDirectory(ObjectDatabase.resolveObjectsDir(layout.getCommonDir()));
	}

	/**
	 * A gitlink entry is not read from the database: the action gets a stream of the linked commit
	 * id's hex name in UTF-8. A tree entry counts as not found, and anything else is read as a
	 * blob.
	 */
	@Nullable
	private static Object readFileInternal(@NotNull ContextRef path, @NotNull ObjectId containerId, @NotNull Repository2 context, @NotNull ConsumeFunction action, boolean failIfNotExists) throws GitException {
		ApiPair entry = lookupFileEntry(path, containerId, context);
		if (entry == null) {
			if (failIfNotExists) {
				throw new GitException("File '" + path + "' not found in commit tree " + containerId);
			} else {
				return null;
			}
		} else {
			ObjectId objectId = (ObjectId) entry.first;
			ObjectType type = (ObjectType) entry.second;
			if (type == ObjectType.GITLINK) {
				return action.consume(new ByteArrayInputStream(objectId.name().getBytes(StandardCharsets.UTF_8)));
			} else if (type == ObjectType.TREE) {
				if (failIfNotExists) {
					throw new GitException("File '" + path + "' not found in commit tree " + containerId);
				} else {
					return null;
				}
			} else {
				return context.readBlobWith(objectId, action);
			}
		}
	}

	/**
	 * Asks the ref store when it holds refs, otherwise checks for a file of that name in the
	 * directory.
	 */
	private static boolean refExists(Path directory, String path, @NotNull RefStore refStore) {
		return refStore.hasRefs() ? refStore.findRef(path) != null : Files.exists(directory.resolve(path));
	}

	private static boolean hasFile(Path directory, String childName) {
		return Files.exists(directory.resolve(childName));
	}

	/**
	 * The cast to the inferred type parameter is unchecked at runtime, so a checked throwable
	 * escapes without a throws clause; the RuntimeException return type lets callers write throw
	 * rethrow(e).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
