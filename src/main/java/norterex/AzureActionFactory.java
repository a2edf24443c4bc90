/*
 * Builds the comment actions for Azure DevOps pull requests as CommentRunner objects, each
 * wrapping one ApiCall lambda that does not run when the action is created. When a runner runs, it
 * checks that the repository id is an Azure one, gets the repository's API through ApiFactory, and
 * passes that API to the lambda. Adding a comment on a commit first looks up the pull request in
 * the model the host keeps for the service's provider. Editing, replying and deleting take the
 * pull request and comment numbers from the given activity.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The comment actions on Azure DevOps pull requests: add, reply, edit and delete, each run against the
 * repository's REST API.
 */
final class AzureActionFactory implements ActionFactory {
    @NotNull
    private final AppServices services;
    @NotNull
    private final AzureDevOpsHost host;

    AzureActionFactory(@NotNull AppServices services, @NotNull AzureDevOpsHost host) {
        this.services = services;
        this.host = host;
    }

    @Override
    public ActionRunner createSpecifiedAction(@NotNull ObjectId id, @NotNull CodeLocation location, int position, @NotNull String text,
                                              @NotNull ServiceContext serviceContext, @NotNull RepoId repoId, @NotNull AppServices ctx,
                                              @NotNull RepositoryViewState ctx2, @NotNull UiContext uiContext) {
        // The lookup happens when the runner runs, not here, so the model is read at that time; a
        // commit with no pull request fails with a GitException.
        return new CommentRunner(api -> {
            final PullRequestSource source = AzureDevOpsHost.findPullRequest(findModel(serviceContext), id);
            if (source == null) {
                throw new GitException("No pull request is on commit " + id.name() + ".");
            }
            api.addComment(source.getPullRequest().getNumber(), location, text);
        });
    }

    @Override
    public ActionRunner createNamedRefAction(@NotNull BaseActivity activity, @NotNull String text, @NotNull ServiceContext serviceContext,
                                             @NotNull RepoId repoId, @NotNull RepositoryViewState ctx, @NotNull UiContext uiContext) {
        // The cast requires the activity to be a pull request comment; any other activity throws
        // ClassCastException.
        final PullRequestComment comment = (PullRequestComment) activity;
        return new CommentRunner(api -> api.editComment(comment.getPullRequestId().getNumber(), comment.getId().getNumber(), text));
    }

    @Override
    public ActionRunner createRefAction(@NotNull BaseActivity activity, @NotNull String text, @NotNull ServiceContext serviceContext,
                                        @NotNull RepoId repoId, @NotNull RepositoryViewState ctx, @NotNull UiContext uiContext) {
        final PullRequestComment comment = (PullRequestComment) activity;
        return new CommentRunner(api -> api.reply(comment.getPullRequestId().getNumber(), comment.getId().getNumber(), text));
    }

    @Override
    public ActionRunner createDefaultRefAction(@NotNull BaseActivity activity, @NotNull ServiceContext serviceContext, @NotNull RepoId repoId,
                                               @NotNull RepositoryViewState ctx, @NotNull UiContext uiContext) {
        final PullRequestComment comment = (PullRequestComment) activity;
        return new CommentRunner(api -> api.deleteComment(comment.getPullRequestId().getNumber(), comment.getId().getNumber()));
    }

    @Override
    public ActionRunner createSourceAction(@NotNull PullRequestSource source, @Nullable String text, @NotNull ServiceContext serviceContext,
                                           @NotNull RepositoryViewState ctx, @NotNull AppServices services, @NotNull UiContext uiContext) {
        return new CommentRunner(api -> {
            // Null or blank text adds nothing, but the API is still obtained first, because this
            // check runs inside the call.
            if (text != null && !text.isBlank()) {
                api.addComment(source.getPullRequest().getNumber(), null, text);
            }
        });
    }

    @Nullable
    private BasePullRequestModel findModel(@NotNull ServiceContext serviceContext) {
        // The result may be null when the host has no data for the provider, and findPullRequest
        // then receives that null.
        return host.getDataFor(serviceContext.getProvider());
    }

    /**
     * Unlike Runnable, this interface lets the lambdas throw the API's checked IOException and
     * GitException through to the runner.
     */
    private interface ApiCall {
        void run(@NotNull AzureRepositoryApi api) throws IOException, GitException;
    }

    /** Runs one call against the API of the repository the action is for. */
    private final class CommentRunner implements ActionRunner {
        @NotNull
        private final ApiCall call;

        CommentRunner(@NotNull ApiCall call) {
            this.call = call;
        }

        @Override
        public void run(@NotNull ServiceContext serviceContext, @NotNull RepoId repoId, @NotNull GitRepository repo, @NotNull CommandOutputSink sink,
                        @NotNull ModelNotifier modelNotifier, @NotNull RefreshListener refresh, @NotNull Progress progress,
                        @NotNull CancelToken cancelToken, @NotNull UiContext uiContext) throws IOException, GitException {
            // Ids other than Azure ones fail here, before any account is resolved.
            if (!(repoId instanceof AzureRepoId azureRepoId)) {
                throw new GitException("'" + repoId + "' is not an Azure DevOps repository.");
            }
            // A new API is created on every run, found among the remotes of the service context by
            // matching the repository id.
            call.run(ApiFactory.createApi(true, services, serviceContext, azureRepoId, uiContext).api);
        }
    }
}
