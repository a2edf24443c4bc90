/*
 * Background task that renames one branch. It passes the branch's full name and the new name to
 * the repository's branch operations and returns a null result.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RenameBranchTask extends ExecutableTask {
    private final Branch branch;
    private final String newName;

    public RenameBranchTask(RepoRef repofile, Branch branch, String renameto) {
        super(repofile);
        this.branch = branch;
        this.newName = renameto;
    }

    @Override
    @Nullable
    protected final Result execute(
    @NotNull NodeHandle nodeHandle,
    @NotNull GitRepository gitRepository,
    @NotNull CommandOutputSink commandOutputSink,
    @NotNull ModelNotifier modelNotifier,
    @NotNull Progress progress,
    @NotNull CancelToken cancelToken
    ) throws GitException {
        log.info("Rename branch " + nodeHandle + " (newName=" + newName + ";oldRef=" + branch + ")");
        // The old branch is named by getName, while newName is passed exactly as it was given to
        // the constructor.
        gitRepository.createBranchOperations().renameBranch(branch.getName(), newName, commandOutputSink.getOutputMode());
        return null;
    }
}
