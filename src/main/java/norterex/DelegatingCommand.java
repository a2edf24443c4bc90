/*
 * Repository command that does no git work of its own; instead it runs the push-then-pull-request
 * flow with values held by its parent action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DelegatingCommand extends NullRunner
{

    final CloseRepositoryAction parent;

    DelegatingCommand(CloseRepositoryAction parent, RepoRef repoRef)
    {

        super(repoRef);
        this.parent = parent;
    }


    @Override
    @Nullable
    protected Result execute(@NotNull NodeHandle workTree,
            @NotNull GitRepository repository,
            @NotNull CommandOutputSink output,
            @NotNull ModelNotifier modelNotifier,
            @NotNull Progress progress,
            @NotNull CancelToken cancel)
            throws GitException
    {

        // Only the output sink, progress and cancel token come from this call; branch, target,
        // close handler, repository and callback are read from the parent.
        CreatePullRequestAction.pushAndRun(parent.branch, parent.target, parent.onClose, parent.repository, output, progress,
                cancel, parent.callback
        );
        return null;
    }
}
