package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A handle on an opened repository, handed out by a pool: it counts its users, remembers when it was
 * used last and can be locked for exclusive work.
 */
public final class PooledRepository implements OpenedRepository, AutoCloseable {
    /** The directory of Git LFS below the Git directory. */
    public static final ContextRef LFS_DIR = ContextRef.of("lfs");

    /** Resolves a path as Git writes it in its files: absolute, or relative to the base directory. */
    @NotNull
    public static Path resolve(@NotNull Path base, @NotNull String path) {
        // An absolute path replaces base; normalize folds "..". E.g. base /r/.git and "../x" give
        // /r/x.
        return base.resolve(path).normalize();
    }

    /** The config file of the repository at {@code root}, for the Git executable given; {@code ~/} of its includes is the user's home. */
    @NotNull
    public static EditableConfig openConfig(@NotNull Path root, @NotNull Path gitExecutable) throws IOException {
        // The config file of the Git directory, which for a .git file is where that file points.
        return EditableConfig.open(gitDirOf(root).resolve("config"), GitClient::getHome);
    }

    /** The Git directory of the working tree at {@code root}: its .git directory or the one a .git file points to. */
    @NotNull
    static Path gitDirOf(@NotNull Path root) throws IOException {
        final Path dotGit = root.resolve(".git");
        if (Files.isRegularFile(dotGit)) {
            final String line = Files.readString(dotGit).trim();
            if (line.startsWith("gitdir:")) {
                // substring(7) drops the 7 characters of "gitdir:". E.g. "gitdir:
                // ../.git/modules/sub" under /r/sub gives /r/.git/modules/sub.
                return root.resolve(line.substring(7).trim()).normalize();
            }
        }
        // Without a .git entry, or with a .git file that has no gitdir line, root itself is used,
        // as for a bare repository.
        return Files.isDirectory(dotGit) ? dotGit : root;
    }

    /** The configuration of the repository whose working tree is at {@code root}. */
    @NotNull
    public static Config getConfig(@NotNull Path root, @NotNull RepositoryOptions options) throws GitException {
        try {
            return GitConfig.forGitDir(gitDirOf(root), options);
        } catch (IOException e) {
            throw new GitException("Could not locate the Git directory of " + root + ".", e);
        }
    }

    /** The credential helper that the repository at {@code gitDir} configures, null if none. */
    @Nullable
    public static String describeState(@NotNull Path gitDir, @NotNull GitConfigLocations config) {
        try {
            final GitConfig gitConfig = GitConfig.forGitDir(gitDir, config);
            gitConfig.ensureLoaded();
            return gitConfig.getString("credential", null, "helper");
        } catch (RuntimeException | ConfigFileException e) {
            return null;
        }
    }

    @Nullable
    private Repository2 repository;
    @Nullable
    private final Supplier<Repository2> opener;
    private final ReentrantLock lock = new ReentrantLock();
    /** The users of the handle: the one that opened it, until it releases it. */
    private int users = 1;
    private long lastUsed;
    private boolean closed;
    @Nullable
    private GitConfig config;
    @Nullable
    private RefStore refStore;
    @Nullable
    private ObjectDatabase objectDatabase;
    @Nullable
    private CommitParser commitParser;

    public PooledRepository(@NotNull Repository2 repository) {
        this.repository = repository;
        this.opener = null;
        this.lastUsed = System.currentTimeMillis();
    }

    /** A handle on a repository that is opened when it is first used, e.g. one that a command is about to initialize. */
    public PooledRepository(@NotNull Supplier<Repository2> opener) {
        this.opener = opener;
        this.lastUsed = System.currentTimeMillis();
    }

    @NotNull
    private synchronized Repository2 repository() {
        if (repository == null) {
            // opener is null only for the first constructor, which sets repository, so notNull
            // holds here. Under the monitor, a successful opener runs once; if it throws, the next
            // call tries again.
            repository = Assertions.notNull(opener).get();
        }
        return repository;
    }

    // Life cycle

    /** Fails when the handle has been closed. */
    public synchronized void ensureOpen() throws RepositoryException {
        if (closed) {
            throw new RepositoryException(getPath(), null, null, "Repository " + getPath() + " has been closed.");
        }
        // Only an open handle counts as used.
        markUsed();
    }

    public synchronized boolean isOpen() {
        return !closed;
    }

    public synchronized void markUsed() {
        lastUsed = System.currentTimeMillis();
    }

    /** Gives the handle back; the release of its last user closes it. */
    public void release() {
        synchronized (this) {
            // Never drops below zero, so an extra release cannot underflow.
            if (users > 0) {
                users--;
            }
            markUsed();
            if (users > 0) {
                return;
            }
        }
        // Called outside the monitor. close returns at once if already closed, so a release after
        // close does nothing more.
        close();
    }

    public synchronized boolean isInUse() {
        return users > 0;
    }

    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            // Set under the monitor before anything is closed, so only one caller gets past this
            // point.
            closed = true;
        }
        closeStores();
        // A lazy handle that was never used stays unopened; close does not open it.
        if (repository != null) {
            repository.close();
        }
    }

    /** Forgets what was read of the repository so that it is read anew. */
    public void refresh() throws RepositoryException {
        if (!isOpen()) {
            throw new RepositoryException(getPath(), null, null, "Repository " + getPath() + " has been closed.");
        }
        // Opens a lazy handle if needed. The cached stores are dropped after the state is re-read,
        // so the getters rebuild them from the new state.
        repository().reopenState();
        closeStores();
    }

    /**
     * Each store is rebuilt by its getter on next use.
     */
    private synchronized void closeStores() {
        config = null;
        if (refStore != null) {
            refStore.close();
            refStore = null;
        }
        if (objectDatabase != null) {
            objectDatabase.close();
            objectDatabase = null;
        }
        commitParser = null;
    }

    /**
     * Separate from the object's monitor, for work spanning several calls. Each lock must be
     * matched by an unlock on the same thread.
     */
    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    // The repository

    @NotNull
    public Repository2 getRepository() {
        return repository();
    }

    @Override
    @NotNull
    public Repository2 getCommitConverter() {
        return repository();
    }

    /** The configuration of the repository, read when first needed. */
    @Override
    @NotNull
    public synchronized GitConfig getConfig() {
        if (config == null) {
            // Read from the common directory, whose config linked worktrees share.
            config = GitConfig.forGitDir(repository().getCommonDir(), repository().getOptions());
            try {
                config.ensureLoaded();
            } catch (ConfigFileException e) {
                throw new GitRuntimeException(e);
            }
        }
        return config;
    }

    @Override
    @NotNull
    public GitConfigLocations getOptions() {
        final RepositoryOptions options = repository().getOptions();
        // Without configured locations, only the user's home directory is used.
        return options instanceof GitConfigLocations locations ? locations : GitConfigLocations.create(System.getProperty("user.home"), null);
    }

    @Override
    @Nullable
    public Path getObjects() {
        // Returns the index file, or null when it is not a regular file, e.g. before anything was
        // added.
        final Path index = repository().getIndexFile();
        return Files.isRegularFile(index) ? index : null;
    }

    /** The configuration whose core.autocrlf and core.eol tell how line endings are converted. */
    @NotNull
    public GitConfig getFlags() {
        return getConfig();
    }

    @NotNull
    public GitConfig getLocalConfig() {
        return getConfig();
    }

    @NotNull
    public GitConfig getRepoConfig() {
        return getConfig();
    }

    @NotNull
    public StoredConfig getConfigEditor() {
        return getConfig();
    }

    @NotNull
    public StoredConfig getRepositoryConfig() {
        return getConfig();
    }

    /** The configuration of the index (core.* of the repository), null if there is no working tree. */
    @Nullable
    public Config getIndexConfig() {
        return hasWorkingTree() ? getConfig() : null;
    }

    /** Where Git looks for the configuration outside of the repository. */
    @NotNull
    public GitConfigLocations getUserConfig() {
        return getOptions();
    }

    @NotNull
    public GitConfigLocations getConfigReader() {
        return getUserConfig();
    }

    /** The author and committer as configured, at the current time. */
    @NotNull
    public PersonIdent getIdentity() {
        return CommitUtils.createCommitter(getConfig());
    }

    @NotNull
    public PersonIdent getIdent() {
        return getIdentity();
    }

    @NotNull
    public ObjectIdFactory getIdFactory() {
        return repository().getRefMap();
    }

    /** The id format commands of the repository work with. */
    @NotNull
    public ObjectIdFactory getContext() {
        return getIdFactory();
    }

    @NotNull
    public RepoRef getRepo() {
        // The path is read on each call, not captured.
        return this::getPath;
    }

    @NotNull
    public ObjectIdFactory getObjectIdFactory() {
        return getIdFactory();
    }

    /** The working tree, or the Git directory of a bare repository. */
    @Override
    @NotNull
    public Path getPath() {
        return repository().getRootDir();
    }

    @NotNull
    public Path getGitDir() {
        return repository().getAdminDir();
    }

    @Override
    @NotNull
    public Path getDir() {
        return getGitDir();
    }

    @Override
    public boolean isBare() {
        return !hasWorkingTree();
    }

    @Nullable
    public Path getWorkingTree() {
        return repository().getWorkingTree();
    }

    @Nullable
    public Path getWorkTree() {
        return getWorkingTree();
    }

    @NotNull
    public Path getDirectory() {
        return getPath();
    }

    public boolean hasWorkingTree() {
        return getWorkingTree() != null;
    }

    public boolean hasWorkTree() {
        return hasWorkingTree();
    }

    @NotNull
    public Path getRoot() {
        return getPath();
    }

    @NotNull
    public String getName() {
        final Path name = getPath().getFileName();
        // A root path such as "/" has no file name; then the whole path is the name.
        return name != null ? name.toString() : getPath().toString();
    }

    public boolean exists() {
        return Files.isDirectory(getGitDir());
    }

    public boolean isRepository() {
        // HEAD is looked up in the Git directory, objects in the common directory, since a linked
        // worktree has its own HEAD but shares the objects.
        return Files.isRegularFile(getGitDir().resolve("HEAD")) && Files.isDirectory(repository().getCommonDir().resolve("objects"));
    }

    public boolean isReadOnly() {
        return !Files.isWritable(getGitDir());
    }

    @NotNull
    public Path getTempDir() throws IOException {
        final Path dir = getGitDir().resolve("tmp");
        // Creates tmp and its norterex subdirectory, and returns tmp.
        Files.createDirectories(dir.resolve("norterex"));
        return dir;
    }

    /** The operation (merge, rebase, ...) that is in progress, null if none. */
    @Nullable
    public StateType getState() {
        return repository().getRepositoryState();
    }

    @Nullable
    public StateType getStateType() {
        return getState();
    }

    @Nullable
    public StateType getPendingOperation() {
        return getState();
    }

    // Refs

    @NotNull
    public synchronized RefStore getRefs() {
        if (refStore == null) {
            // Reads shared refs from the common directory and per-worktree refs such as HEAD from
            // the Git directory.
            refStore = RefStore.create(repository().getCommonDir(), getGitDir(), PackedRefsReader.DEFAULT, getIdFactory());
        }
        return refStore;
    }

    /** The branch HEAD points to; null when HEAD is detached. */
    @Nullable
    public Branch getCurrentBranch() throws RefException {
        final Branch branch = getRefs().resolveObject("HEAD");
        // A HEAD that resolves to a name outside refs/ gives null.
        return branch != null && branch.getFullName().startsWith(Branch.R_REFS) ? branch : null;
    }

    @Nullable
    public Branch getBranch() throws RefException {
        return getCurrentBranch();
    }

    @Nullable
    public Branch getHeadRef() throws RefException {
        return getCurrentBranch();
    }

    public boolean isDetached() throws RefException {
        // Detached only if HEAD still points to an object. Without any target this is false.
        return getCurrentBranch() == null && findRef(Branch.HEAD) != null;
    }

    /** The object the ref points to, null if there is no such ref. */
    @Nullable
    public ObjectId findRef(@NotNull Branch ref) {
        final StoredRef found = getRefs().findRef(ref.getFullName());
        return found != null ? found.getTarget() : null;
    }

    @Nullable
    public ObjectId getObjectId(@NotNull Branch ref) {
        return findRef(ref);
    }

    @Nullable
    public ObjectId resolve(@NotNull Branch ref) {
        return findRef(ref);
    }

    @Nullable
    public ObjectId resolveRef(@NotNull Branch ref) {
        return findRef(ref);
    }

    @Nullable
    public ObjectId getHeadId() throws GitException {
        return findRef(Branch.HEAD);
    }

    @Nullable
    public ObjectId getHead() throws GitException {
        return getHeadId();
    }

    /** The commit HEAD points to, whose tree holds the files of the default ref; null before the first commit. */
    @Nullable
    public ObjectId getParentRepo() throws GitException {
        return getHeadId();
    }

    @Nullable
    public ObjectId getHeadCommitId() throws GitException {
        return getHeadId();
    }

    @Nullable
    public ObjectId readHead() throws GitException {
        return getHeadId();
    }

    @NotNull
    public ObjectId resolveHeadRef() throws GitException {
        final ObjectId head = getHeadId();
        // Unlike getHeadId, this throws when HEAD has no target, e.g. before the first commit.
        if (head == null) {
            throw new GitException("Could not resolve HEAD.");
        }
        return head;
    }

    // Objects

    @NotNull
    public synchronized ObjectDatabase getObjectDatabase() {
        if (objectDatabase == null) {
            // Objects come from the common directory, without replacements and without an access
            // guard.
            objectDatabase = new ObjectDatabase(ObjectDatabase.resolveObjectsDir(repository().getCommonDir()), ObjectReplacements.NONE,
                                                getIdFactory(), AccessGuard.NOOP);
        }
        return objectDatabase;
    }

    @NotNull
    private synchronized CommitParser getCommitParser() {
        if (commitParser == null) {
            // Shallow commits are loaded once per parser; refresh drops the parser, so they are
            // read again.
            commitParser = new CommitParser(ShallowCommits.load(getGitDir(), getIdFactory()), Mapper.INSTANCE, getIdFactory());
        }
        return commitParser;
    }

    @NotNull
    public RepositoryReadAccess getRepositoryAccess() {
        return new RepositoryReadAccess(this);
    }

    public boolean hasCommit(@NotNull ObjectId id) throws RefException {
        return getObjectDatabase().contains(id, GitObjectType.commit);
    }

    public boolean containsCommit(@NotNull ObjectId id) throws RefException {
        return hasCommit(id);
    }

    @NotNull
    public CommitInfo4 readCommit(@NotNull ObjectId id) throws MissingObjectException {
        final CommitParser parser = getCommitParser();
        // Parsing locks the shared parser, not the handle, so other methods of the handle are not
        // blocked meanwhile.
        synchronized (parser) {
            return parser.loadFullCommit(id, new ObjectDatabaseWrapper(getObjectDatabase()), false);
        }
    }

    @NotNull
    public CommitInfo4 getCommitInfo(@NotNull ObjectId id) throws MissingObjectException {
        return readCommit(id);
    }

    @NotNull
    public CommitInfo4 getCommit(@NotNull ObjectId id) throws MissingObjectException {
        return readCommit(id);
    }

    /** The tree of the commit the ref names; null for the index. */
    @Nullable
    public ObjectId resolveTree(@NotNull TreeRef ref) throws GitException {
        // INDEX is compared by identity.
        if (ref == TreeRef.INDEX) {
            return null;
        }
        ObjectId commitId = ref.getCommitId();
        // An explicit commit id takes precedence over the commit ref.
        if (commitId == null && ref.getCommitRef() != null) {
            commitId = resolveRef(ref.getCommitRef());
        }
        if (commitId == null) {
            throw new GitException("Could not resolve '" + ref + "'.");
        }
        return readCommit(commitId).getTreeId();
    }

    /**
     * The path spelled as the commit's tree (or, for no commit, the working tree) spells it, its names matched
     * regardless of case; the path itself where nothing matches.
     */
    @NotNull
    public ContextRef resolveContext(@NotNull ContextRef path, @NotNull NamedObject revision) throws GitException {
        if (path.isRoot()) {
            return path;
        }
        // Without a commit id the working tree decides: toRealPath returns the spelling stored on
        // disk and resolves symbolic links.
        if (!(revision instanceof ObjectIdWrapper wrapper)) {
            final Path workTree = getWorkingTree();
            if (workTree == null) {
                return path;
            }
            try {
                final Path root = workTree.toRealPath();
                // Backslashes become slashes, so Windows paths are spelled like tree paths.
                return ContextRef.fromPath(root.relativize(root.resolve(path.getPath()).toRealPath()).toString().replace('\\', '/'));
            } catch (IOException e) {
                // A path that does not exist on disk is returned unchanged.
                return path;
            }
        }
        ObjectId treeId = readCommit(wrapper.getObjectId()).getTreeId();
        final StringBuilder resolved = new StringBuilder();
        final TreeCursor cursor = new TreeCursor(getIdFactory());
        for (String name : path.getPath().split("/")) {
            // A segment after a file (treeId null) or an unreadable tree gives back the original
            // path.
            if (treeId == null || !(getObjectDatabase().open(treeId, GitObjectType.tree) instanceof ByteArrayObject tree) || !cursor.openTree(tree)) {
                return path;
            }
            String found = null;
            ObjectId foundId = null;
            // An exact match ends the loop. Otherwise the last case-insensitive match in tree
            // order wins.
            while (cursor.next() && !name.equals(found)) {
                if (cursor.getName().equalsIgnoreCase(name)) {
                    found = cursor.getName();
                    // A file has no id here, so any following segment fails.
                    foundId = cursor.getType() == ObjectType.TREE ? cursor.getId() : null;
                }
            }
            if (found == null) {
                return path;
            }
            // Joined with "/" and no leading slash.
            resolved.append(resolved.length() > 0 ? "/" : "").append(found);
            treeId = foundId;
        }
        return ContextRef.of(resolved.toString());
    }

    /** The index of the working tree, null for a bare repository. */
    @Nullable
    public IndexFile getIndex() throws RepositoryException {
        if (!hasWorkingTree()) {
            return null;
        }
        try {
            // HEAD's id is passed as found and may be null.
            return IndexFile.read(getGitDir().resolve("index"), getIdFactory(), findRef(Branch.HEAD), false);
        } catch (IOException e) {
            throw new RepositoryException(getPath(), null, e.getMessage(), "Could not read the index of " + getPath() + ".");
        }
    }

    @Nullable
    public IndexFile getRefDatabase() throws RepositoryException {
        return getIndex();
    }

    @Override
    public String toString() {
        return getPath().toString();
    }
}
