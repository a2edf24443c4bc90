package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task on some files or submodules of one repository: runs a Git command on their paths.
 */
public abstract class RepositoryListTask {
    protected static final Logger LOG = LoggerFactory.getLogger("norterex.task.list");

    @NotNull
    private final List nodes;

    protected RepositoryListTask(@NotNull Collection nodes) {
        this.nodes = new ArrayList(nodes);
    }

    /** The files or submodules, as handles or as paths relative to the repository root. */
    @NotNull
    public List getNodes() {
        return nodes;
    }

    @Nullable
    protected abstract Result execute(@NotNull List paths, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                      @NotNull ChangeNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancel) throws GitException;

    /** Runs the task on the paths of its nodes in the repository. */
    @Nullable
    public Result run(@NotNull GitRepository repository, @NotNull CommandOutputSink output, @NotNull ChangeNotifier notifier,
                      @NotNull Progress progress, @NotNull CancelToken cancel) throws GitException {
        final List<ContextRef> paths = new ArrayList<>();
        for (Object node : nodes) {
            paths.add(node instanceof NodeHandle handle ? handle.getPath() : (ContextRef) node);
        }
        return execute(paths, repository, output, notifier, progress, cancel);
    }
}
