package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git operations that git-flow commands are built from.
 */
public interface GitFlowContext {
    @NotNull
    Repository3 getRepository() throws RepositoryException;

    void fetch(@NotNull UserIdentity remote, @NotNull List<RefSpec> refSpecs, boolean prune, boolean tags,
               @NotNull OutputMode output, @NotNull Progress progress) throws GitException;

    void checkout(@NotNull NamedObject target, @Nullable String newBranch, boolean force, boolean detach,
                  @NotNull ModelNotifier notifier, @NotNull OutputMode output, @NotNull Progress progress) throws GitException;

    void merge(@NotNull NamedRef ref, @NotNull OutputMode output) throws GitException;

    void resetBranch(@NotNull Branch branch, @NotNull ObjectId target, @Nullable String reflogMessage,
                     @NotNull OutputMode output) throws GitException;
}
