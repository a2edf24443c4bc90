/*
 * Base of runners that add a comment through a GitLab project client. run builds an interactive
 * client for the project and hands it to addComment. The service context's provider, the
 * repository, the output sink and the progress and cancel handles go along with it, so subclasses
 * only write the comment itself.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a comment on a GitLab project: creates the project client and lets the subclass add its comment.
 */
public abstract class AbstractCommentAction implements ActionRunner {
    private final AppServices services;

    protected AbstractCommentAction(@NotNull AppServices services) {
        this.services = services;
    }

    protected abstract void addComment(@NotNull RepoRef repoRef, @NotNull GitLabProjectClient client, @NotNull GitRepository gitRepository, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier, @NotNull RefreshListener refreshListener, @NotNull Progress progress, @NotNull CancelToken cancelToken, @NotNull UiContext uiContext) throws IOException, GitException;

    @NotNull
    public static GitLabProjectClient createClient(boolean interactive, @NotNull AppServices services, RepositoryRef repoRef, @NotNull ObjectIdFactory store, @NotNull UiContext uiContext) throws GitException {
        // Delegates unchanged to GitLabActionRunner, for callers that hold a RepositoryRef and an
        // object id factory rather than a service context.
        return GitLabActionRunner.createClient(interactive, services, repoRef, store, uiContext);
    }

    @Override
    public void run(@NotNull ServiceContext serviceContext, @NotNull RepoId repoId, @NotNull GitRepository repo, @NotNull CommandOutputSink sink, @NotNull ModelNotifier modelNotifier, @NotNull RefreshListener refresh, @NotNull Progress progress, @NotNull CancelToken cancelToken, @NotNull UiContext uiContext) throws IOException, GitException {
        // repoId must be a GitLabProject, otherwise the cast throws ClassCastException before any
        // client is made; true makes client creation interactive.
        final GitLabProjectClient client = GitLabActionRunner.createClient(true, services, serviceContext, (GitLabProject) repoId, uiContext);
        addComment(serviceContext.getProvider(), client, repo, sink, modelNotifier, refresh, progress, cancelToken, uiContext);
    }
}
