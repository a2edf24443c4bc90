/*
 * A job that reverts a list of commits in one repository. execute() sets the progress text, then
 * hands the commits, the commit flag and the output mode of the command output to a RevertCommand
 * built on the stored repository. getTargets() names only the model. The constructor stores the
 * model, commits, flag and repository, and keeps none of its other parameters.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reverts commits with {@code git revert}, committing each revert or only changing the working tree and index.
 */
final class RevertTask implements Job {
    @NotNull
    private final Model model;
    @NotNull
    private final List<ObjectId> commits;
    private final boolean commitResult;
    @NotNull
    private final GitRepository repository;

    RevertTask(@NotNull Model model, @NotNull List<ObjectId> commits, boolean commitResult, @NotNull GitRepository repository,
               @NotNull AppContext context, @NotNull Function<GitCommandContext, ReflogOperations> reflogOperations, @NotNull Preferences preferences) {
        this.model = model;
        this.commits = commits;
        this.commitResult = commitResult;
        this.repository = repository;
    }

    @NotNull
    @Override
    public Set getTargets() {
        return Collections.singleton(model);
    }

    @Nullable
    @Override
    public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier,
                          @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        // One commit gives "Reverting commit" and three give "Reverting 3 commits"; an empty list
        // gives "Reverting 0 commits".
        progress.setText(commits.size() == 1 ? "Reverting commit" : "Reverting " + commits.size() + " commits");
        new RevertCommand(repository).revertCommits(commits, commitResult, output.getOutputMode());
        // The job returns no result object, whether the commits were committed or not.
        return null;
    }
}
