/*
 * Runs git merge of one named branch into the branch the repository has checked out, as a task on
 * a repository reference. execute builds the argument list "merge" plus the branch name and hands
 * it, with the command output, to MergeTask.run.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Merges a branch into the current branch with git merge.
 */
public final class BranchMergeTask extends ExecutableTask {
    @NotNull
    private final Branch branch;

    public BranchMergeTask(@NotNull RepoRef repoRef, @NotNull Branch branch, @NotNull GitRepository repository, @NotNull AppContext appContext) {
        super(repoRef);
        this.branch = branch;
    }

    @Nullable
    @Override
    protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                             @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        // The only argument after "merge" is the branch's getName. The method returns null, so the
        // task passes back no Result.
        final PathList args = new PathList("merge");
        args.add(branch.getName());
        MergeTask.run(repository, args, output.getOutput());
        return null;
    }
}
