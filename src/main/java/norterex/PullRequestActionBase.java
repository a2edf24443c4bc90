/*
 * Base class for actions on one GitHub pull request. It resolves the pull request from the
 * refs-view selection, falling back to the log selection when includeLog is set. It then passes
 * the pull request to the subclass isEnabled and execute hooks.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action on the selected pull request of the refs view and, if wanted, of the log.
 */
public abstract class PullRequestActionBase extends ActionBase {
    private final boolean includeLog;

    protected PullRequestActionBase(@NotNull ActionHost host, boolean includeLog) {
        super(host);
        this.includeLog = includeLog;
    }

    @Override
    protected boolean canExecute(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
        final GitHubPullRequest pr = getPullRequest(context);
        return pr != null && isEnabled(pr);
    }

    @Override
    protected void execute(@NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
        final GitHubPullRequest pr = getPullRequest(context);
        // The pull request is resolved again here rather than reused from canExecute; if the
        // selection yields none at run time, nothing happens.
        if (pr != null) {
            execute(pr, context, actionContext);
        }
    }

    protected abstract boolean isEnabled(@NotNull GitHubPullRequest pr);

    protected abstract void execute(@NotNull GitHubPullRequest pr, @NotNull RepositoryViewState context, @NotNull ActionContext actionContext);

    @Nullable
    private GitHubPullRequest getPullRequest(@NotNull RepositoryViewState context) {
        final GitHubPullRequest pr = context.getRefSelection().getPullRequest();
        // The refs selection wins, and the log is consulted only when the refs selection has no
        // pull request and includeLog is true.
        return pr != null || !includeLog ? pr : context.getLogSelection().getPullRequest();
    }
}
