/*
 * Wraps one repository location as a pooled handle and serves as the common entry point for
 * running git commands and for building command objects on that repository. The constructor takes
 * the executable, ref database and opener from the GitRepoContext and opens the handle, using a
 * priority only when the opener supports one. Each execute call marks the handle used around a
 * call to the GitClient. Most create methods call ensureOpen on the handle before building their
 * object and pass it this repository, sometimes with the handle or ref database as well. close
 * releases the handle and sets the closed flag.
 */
package norterex;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitRepository implements Closeable, CommandRunner, GitCommandContext {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.repository");
    private final RepoRef repo;
    private final ScanOptions scanOptions;
    @NotNull private final GitClient gitExecutable;
    private final RefDatabase refDatabase;
    /**
     * Shared with many of the command objects built below; close releases it but keeps the
     * reference.
     */
    private final PooledRepository handle;
    private final GitRepoContext factory;
    private final ClientEnvironmentFactory clientEnvironmentFactory;
    /**
     * Set only by close and read only by isClosed; no other method here checks it.
     */
    private boolean closed;

    /**
     * A priority of 0 means none. Any other value is reset to 0, with a debug message naming the
     * opener, when the context's opener is not a PriorityRepoOpener.
     */
    public GitRepository(
        @NotNull RepoRef repo, @NotNull GitRepoContext factory,
        @NotNull ClientEnvironmentFactory clientEnvFactory, @NotNull ScanOptions scanOptions,
        int priority
    ) {
        this.factory = factory;
        this.clientEnvironmentFactory = clientEnvFactory;
        this.repo = repo;
        this.scanOptions = scanOptions;
        gitExecutable = factory.getGitExecutable();
        refDatabase = factory.getRepo();
        RepoOpener opener = factory.getEnvironment();

        // Only a priority-aware opener can honour the requested priority
        if (priority != 0 && !(opener instanceof PriorityRepoOpener)) {
            priority = 0;
            LOG.debug("Can't set priority for pool " + opener);
        }

        Path path = repo.getPath();
        // The checker comes from the executable for this path and is passed to the opener in both
        // branches below.
        ObjectSetChecker checker = factory.getGitExecutable().getRepository(path);

        // For example, priority 5 with a PriorityRepoOpener uses the priority overload. With any
        // other opener the value was already reset to 0, so the cast here cannot fail.
        if (priority != 0) {
            handle = ((PriorityRepoOpener)opener).open(path, priority, checker);
        } else {
            handle = opener.open(path, checker);
        }
    }

    @Override
    @NotNull
    public ObjectIdFactory getIdFactory() {
        return handle.getIdFactory();
    }

    @Override
    @NotNull
    public CommandRunner asRunner() {
        return this;
    }

    @NotNull
    public Executor getExecutor() {
        return gitExecutable.getExecutor();
    }

    @Nullable
    @Override
    public String getVersion() throws CancelledException, ProcessException {
        return gitExecutable.getVersion();
    }

    @Override
    public int execute(
        @NotNull PathList command, @NotNull Path workdir,
        @Nullable Consumer consumer, @NotNull OutputStream stdout, @NotNull OutputStream stderr,
        @NotNull InputStream stdin, @Nullable ExecutionListener listener, @Nullable CancelToken cancelToken,
        @NotNull Charsets charset, boolean verbose
    ) throws GitException {
        // markUsed runs both before and after the command. If the client's execute throws, only
        // the first mark happens and the exception propagates.
        handle.markUsed();
        int exitCode =
            gitExecutable.execute(command, workdir, consumer, stdout, stderr,
                                  stdin, listener, cancelToken, charset, Collections.emptyList(), verbose);
        handle.markUsed();
        return exitCode;
    }

    @Override
    public int execute(
        @NotNull PathList command, @NotNull Path workdir, @Nullable Consumer consumer,
        @NotNull OutputStreamHandler stdoutHandler, @NotNull OutputStream stderr, @NotNull InputStream stdin,
        @Nullable ExecutionListener executionListener, @Nullable CancelToken cancelToken,
        @NotNull Charsets charset, boolean verbose) throws GitException {

        // Same marking and empty list as the stream overload; only stdout goes to a handler
        // instead of an OutputStream.
        handle.markUsed();
        int exitCode =
            gitExecutable.execute(command, workdir, consumer, stdoutHandler, stderr,
                                  stdin, executionListener, cancelToken, charset, Collections.emptyList(), verbose);
        handle.markUsed();
        return exitCode;
    }

    @Override
    public void close() {
        // The handle is released before the flag is set, so if release throws, isClosed still
        // reports false.
        handle.release();
        closed = true;
    }

    @Override
    @NotNull
    public RepoRef getRepo() {
        return repo;
    }

    public Path getPath() {
        return repo.getPath();
    }

    @NotNull
    public GitClient getGitExecutable() {
        return gitExecutable;
    }

    @NotNull
    public RefDatabase getRefDatabase() {
        return refDatabase;
    }

    @NotNull
    public TempFiles getTempFiles() throws IOException {
        // Each call builds a new TempFiles rooted at a norterex subfolder of the handle's temp
        // dir; an IOException from getTempDir propagates.
        return new TempFiles(handle.getTempDir().resolve("norterex"));
    }

    public boolean isLocked() {
        // Reports the handle's own isOpen state; this class keeps no separate lock flag.
        return handle.isOpen();
    }

    public PooledRepository openHandle() throws RepositoryException {
        // Every caller that needs a usable handle comes through here, including getRepository,
        // getRefState, createWorkingTree and getIndex. ensureOpen throws RepositoryException if it
        // cannot open the handle.
        handle.ensureOpen();
        return handle;
    }

    public PooledRepository getRepository() throws GitException {
        return openHandle();
    }

    @NotNull
    public RepoRefState getRefState() throws GitException {
        return RepoRefState.read(openHandle().getRepository(), true);
    }

    @NotNull
    public GitClient getCommandFactory() {
        return gitExecutable;
    }

    public Path getWorkingDirectory() {
        return getPath();
    }

    public GitRepoContext getFactory() {
        return factory;
    }

    public boolean isClosed() {
        return closed;
    }

    public ScanContext createWorkingTree() throws GitException {
        PooledRepository repo1 = openHandle();

        // A handle without a work tree fails with GitException naming its path. Otherwise the
        // ScanContext receives the scan options given to the constructor.
        if (!repo1.hasWorkTree()) {
            throw new GitException("Repository " + handle.getPath() + " has no working tree.");
        }

        return new ScanContext(repo1, gitExecutable, scanOptions);
    }

    public ClientEnvironmentFactory getClientEnvironmentFactory() {
        return clientEnvironmentFactory;
    }

    /**
     * This method and the next two build their objects without calling ensureOpen first, unlike
     * most create methods below.
     */
    public GitAdd createBranchOperations() {
        return new GitAdd(this, refDatabase);
    }

    public BranchCreate createCommitOperations() {
        return new BranchCreate(this);
    }

    public BranchDelete createIndexOperations() {
        return new BranchDelete(this);
    }

    public RenameBranch createLogOperations() throws RepositoryException {
        handle.ensureOpen();
        return new RenameBranch(this);
    }

    public SetUpstreamBranch createMergeOperations() throws RepositoryException {
        handle.ensureOpen();
        return new SetUpstreamBranch(this);
    }

    public DeleteBranch createRefOperations() throws RepositoryException {
        handle.ensureOpen();
        // DeleteBranch receives only the pooled handle, not this repository.
        return new DeleteBranch(handle);
    }

    public CatFileService createStashOperations(@Nullable Integer cacheLimit) throws RepositoryException {
        handle.ensureOpen();
        // cacheLimit may be null and is passed on unchanged, together with the context's
        // environment and the client's executor.
        return new CatFileService(
            handle, cacheLimit, gitExecutable, factory.getEnvironment(), getExecutor());
    }

    public CheckoutCommand createTagOperations() throws RepositoryException {
        handle.ensureOpen();
        return new CheckoutCommand(this, handle, refDatabase);
    }

    public CherryPickCommand createRemoteOperations() throws RepositoryException {
        handle.ensureOpen();
        return new CherryPickCommand(this);
    }

    public CleanCommand createSubmoduleOperations() throws RepositoryException {
        handle.ensureOpen();
        return new CleanCommand(this);
    }

    public CommitCommand createDiffOperations() throws RepositoryException {
        handle.ensureOpen();
        return new CommitCommand(this, refDatabase);
    }

    public CountObjectsCommand createFetchOperations() throws RepositoryException {
        handle.ensureOpen();
        return new CountObjectsCommand(this);
    }

    /** The state of the index against HEAD. */
    public DiffCommand getIndexStatus() throws RepositoryException {
        // Delegates to createPushOperations, so it also calls ensureOpen and returns a new
        // DiffCommand on each call.
        return createPushOperations();
    }

    /** The index of the working tree. */
    public IndexFile getIndex() throws GitException {
        // A null index means the open repository has no working tree; this is reported with the
        // same message createWorkingTree uses.
        final IndexFile index = openHandle().getIndex();
        if (index == null) {
            throw new GitException("Repository " + handle.getPath() + " has no working tree.");
        }
        return index;
    }

    public DiffCommand createPushOperations() throws RepositoryException {
        handle.ensureOpen();
        return new DiffCommand(this);
    }

    public FetchCommand createCheckoutOperations() throws RepositoryException {
        handle.ensureOpen();
        return new FetchCommand(this, handle);
    }

    public FetchCommand getFetcher() throws RepositoryException {
        // Delegates to createCheckoutOperations, so each call calls ensureOpen and builds a new
        // FetchCommand.
        return createCheckoutOperations();
    }

    public RemoteOperations getRemotes() throws RepositoryException {
        handle.ensureOpen();
        return new RemoteOperations(this);
    }

    public ResetOperations createResetOperations() throws RepositoryException {
        handle.ensureOpen();
        return new ResetOperations(this);
    }

    public GarbageCollect createCleanOperations() throws RepositoryException {
        handle.ensureOpen();
        return new GarbageCollect(this);
    }

    public RebaseOperations createRebaseOperations() throws RepositoryException {
        handle.ensureOpen();
        return new RebaseOperations(this);
    }

    public BlameOperations createBlameOperations() throws RepositoryException {
        handle.ensureOpen();
        return new BlameOperations(this, handle, refDatabase);
    }

    public DetachedMergeCommand createArchiveOperations() throws RepositoryException {
        handle.ensureOpen();
        return new DetachedMergeCommand(this, handle, refDatabase);
    }

    public ConfigOperations createConfigOperations() throws RepositoryException {
        handle.ensureOpen();
        return new ConfigOperations(this);
    }

    public GrepOperations createGrepOperations() throws RepositoryException {
        handle.ensureOpen();
        return new GrepOperations(this, refDatabase);
    }

    public NotesOperations createNotesOperations() throws RepositoryException {
        handle.ensureOpen();
        return new NotesOperations(this, handle);
    }

    public WorktreeOperations createWorktreeOperations() throws RepositoryException {
        handle.ensureOpen();
        return new WorktreeOperations(this);
    }

    public ReflogOperations createReflogOperations() throws RepositoryException {
        handle.ensureOpen();
        return new ReflogOperations(this);
    }

    public HooksOperations createHooksOperations() throws RepositoryException {
        handle.ensureOpen();
        return new HooksOperations(this);
    }

    public AttributesOperations createAttributesOperations() throws RepositoryException {
        handle.ensureOpen();
        return new AttributesOperations(this, refDatabase);
    }

    public GitResetCommand createSparseOperations() throws RepositoryException {
        handle.ensureOpen();
        return new GitResetCommand(this, handle, refDatabase);
    }

    public RevertCommand createLfsOperations() throws RepositoryException {
        handle.ensureOpen();
        return new RevertCommand(this);
    }

    public SubmoduleCommand createBundleOperations() throws RepositoryException {
        handle.ensureOpen();
        return new SubmoduleCommand(this, handle);
    }

    public AddCommand createPackOperations() throws RepositoryException {
        handle.ensureOpen();
        return new AddCommand(this, handle, refDatabase);
    }

    public StashCommand createMaintenanceOperations() throws RepositoryException {
        handle.ensureOpen();
        return new StashCommand(this, handle, refDatabase);
    }

    public SubtreeCommand createFilterOperations() throws RepositoryException {
        handle.ensureOpen();
        return new SubtreeCommand(this);
    }

    public TagCommand createSubtreeOperations() throws RepositoryException {
        handle.ensureOpen();
        return new TagCommand(this, refDatabase);
    }

    public DeleteTagCommand createVersionOperations() throws RepositoryException {
        handle.ensureOpen();
        return new DeleteTagCommand(this);
    }

    public UpdateIndexCommand createDescribeOperations() throws RepositoryException {
        handle.ensureOpen();
        return new UpdateIndexCommand(this);
    }

    public UpdateRefCommand createShowOperations() throws RepositoryException {
        handle.ensureOpen();
        return new UpdateRefCommand(this);
    }

    public HashObject createRevisionOperations() throws RepositoryException {
        handle.ensureOpen();
        return new HashObject(this);
    }

    public ObjectOperations createObjectOperations() throws RepositoryException {
        handle.ensureOpen();
        return new ObjectOperations(this);
    }

    /**
     * This method and the three after it build their objects without calling ensureOpen.
     */
    public VersionCommand createStatusOperations() {
        return new VersionCommand(this);
    }

    public GitBisect createCherryOperations() {
        return new GitBisect(this);
    }

    public CommitTreeCommand createRevertOperations() {
        return new CommitTreeCommand(this, refDatabase);
    }

    public WorktreeCommand createQueryOperations() {
        return new WorktreeCommand(this);
    }
}
