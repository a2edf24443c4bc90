/*
 * Groups the given nodes by repository when built and, when run, opens each repository in turn
 * through the factory and passes that repository's paths to the subclass's abstract execute.
 * Change notices from the subclass are mapped back to nodes: a NodeHandle passes through, and any
 * other path is paired with the repository being worked on. Targets are the repositories, in the
 * order their first node was given.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A job on some files or submodules: runs a Git command in each of their repositories on their paths.
 */
public abstract class RepositoryListTask implements Job {
    protected static final Logger LOG = LoggerFactory.getLogger("norterex.task.list");

    /** The paths of the nodes, per repository. */
    @NotNull
    private final Map<RepoRef, List<ContextRef>> pathsByRepository = new LinkedHashMap<>();

    protected RepositoryListTask(@NotNull Collection nodes) {
        for (Object node : nodes) {
            final NodeHandle handle = (NodeHandle) node;
            // Every node must be a NodeHandle, or the cast fails. Nodes of one repository share a
            // list, e.g. files a1 and a2 of A and b1 of B give A=[a1, a2] and B=[b1].
            pathsByRepository.computeIfAbsent(handle.getRepo(), repo -> new ArrayList<>()).add(handle.getPath());
        }
    }

    @Nullable
    protected abstract Result execute(@NotNull List paths, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                      @NotNull ChangeNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancel) throws GitException;

    @Override
    @NotNull
    public Set getTargets() {
        return pathsByRepository.keySet();
    }

    @Override
    @Nullable
    public final Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink output,
                                @NotNull ModelNotifier notifier, @NotNull Progress progress,
                                @NotNull CancelToken cancelToken) throws GitException {
        Result result = null;
        for (Map.Entry<RepoRef, List<ContextRef>> entry : pathsByRepository.entrySet()) {
            final RepoRef repo = entry.getKey();
            final ChangeNotifier changes = (paths, mode, recursive) -> {
                for (Object path : paths) {
                    notifier.notifyChanged(path instanceof NodeHandle handle ? handle : new NodeInfo(repo, (ContextRef) path), mode, recursive);
                }
            };
            try (GitRepository repository = factory.createClientEnvironment(repo)) {
                // The last non-null result wins: if A returns r1 and B returns null, r1 is
                // returned. A GitException stops the loop after try-with-resources has closed that
                // repository.
                final Result repoResult = execute(entry.getValue(), repository, output, changes, progress, cancelToken);
                if (repoResult != null) {
                    result = repoResult;
                }
            }
        }
        return result;
    }
}
