/*
 * Finds the repository root for a path and opens the log for it on the UI thread.
 * resolveRepositoryRoot is also used by DeepGitPage. It normalizes the path, finds the working
 * tree and can widen it to a parent tree. It then opens the repository, resolves a commit through
 * the given resolver and, when core.ignorecase is set, fixes the path's case against that commit.
 */
package norterex;

import java.nio.file.Path;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LogPage extends AbstractRepositoryPage {

    private final Path path;
    private final boolean searchParent;
    private final String configKey;
    private final AppContext context;
    private final ExecutionSettings listener;

    @Nullable
    public static RepositoryRoot findRepositoryRoot(@NotNull Path path, boolean searchParent, @NotNull AppContext context, @NotNull UiContext uiContext, @Nullable String configKey) throws GitException {
        // A null configKey gives no commit. Otherwise refs are tried first and TreePathFinder is
        // used as a fallback; resolve is called twice when it succeeds.
        return resolveRepositoryRoot(path, searchParent, context, uiContext, repo -> configKey == null ? null
            : repo.getRefs().resolve(configKey) != null ? repo.getRefs().resolve(configKey) : TreePathFinder.resolveObject(configKey, repo.getObjectDatabase(), repo.getRefs(), repo.getIdFactory()));
    }

    @Nullable
    public static RepositoryRoot resolveRepositoryRoot(@NotNull Path path, boolean searchParent, @NotNull AppContext context, @NotNull UiContext uiContext, @NotNull ThrowingFunction<PooledRepository, ObjectId, GitException> resolver) throws GitException {
        path = path.normalize();
        GitConfigLocations config = GitClient.getRepoConfig(context.getGitExecutable());
        Path root = Repository2.findWorkingTree(path, config);
        if (root == null) {
            return null;
        }
        // The parent is searched only when the path is itself a working-tree root. For example, a
        // nested tree at /a/b inside /a, with searchParent true, yields root /a.
        if (searchParent && root.equals(path)) {
            Path parentRoot = Repository2.findWorkingTree(path.getParent(), config);
            if (parentRoot != null) {
                root = parentRoot;
            }
        }
        Config repoConfig = PooledRepository.getConfig(root, config);
        // The path must map to a node inside the root; a null from PathNodeFactory fails the
        // assertion.
        NodeHandle node = NodeInfo.of(root, (ContextRef) Assertions.notNull(PathNodeFactory.create(root, path)));
        // The repository handle is closed when this block ends, after the commit and path have
        // been resolved.
        try (GitRepository repository = context.openRepository(node.getRepo(), 0, false, uiContext)) {
            PooledRepository repo = repository.openHandle();
            ObjectId commitId = Repository2.peelIfPresent(resolver.apply(repo), repo.getRepository());
            // With core.ignorecase false (the default), the path is used as given. Otherwise it is
            // resolved against the commit, or Branch.NONE when there is none, so its case matches
            // the repository's.
            if (!repoConfig.getBoolean("core", "ignorecase", false)) {
                return new RepositoryRoot(root, node.getPath(), commitId);
            } else {
                ContextRef ref = repo.resolveContext(node.getPath(), commitId != null ? new ObjectIdWrapper(commitId) : Branch.NONE);
                return new RepositoryRoot(root, ref, commitId);
            }
        }
    }

    public LogPage(@NotNull Path path, boolean searchParent, @Nullable String configKey, @NotNull AppContext context, @NotNull ExecutionSettings listener) {
        super(listener);
        this.path = path;
        this.searchParent = searchParent;
        this.configKey = configKey;
        this.listener = listener;
        this.context = context;
    }

    @Nullable
    @Override
    protected Result createView(@NotNull Progress progress, @NotNull CancelToken cancelToken, @NotNull UiContext uiContext) throws GitException {
        RepositoryRoot root = findRepositoryRoot(this.path, this.searchParent, this.context, uiContext, this.configKey);
        if (root == null) {
            return ui -> Dialogs.notice("sgLogCantFindRepositoryRoot", "Log", "Could not find the repository root.", "The repository root could neither be found in\n\n" + PathFormat.format(this.path) + "\n\nnor in its parent directories. Maybe the directory has been removed outside " + Product.name() + "?", false, ui, new ArgumentItem[0]);
        }

        NodeHandle info = NodeInfo.of(root.getRoot(), root.getRootKey());
        // The runner ties the executor, progress and cancel token to the listener for the log
        // task.
        TaskRunner runner = new TaskRunner(this.context.getExecutor(), progress, cancelToken, this.listener);
        // The log is opened directly on the UI thread, so createView returns no result afterwards.
        UiThread.run(() -> {
            LogEntryRef filter = LogEntryRef.of(root.getFilter());
            this.context.getLogService().openLogEntry(info, filter, runner, this.listener);
        });
        return null;
    }
}
