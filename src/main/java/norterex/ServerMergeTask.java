package norterex;

import com.miratra.norterex.AppContext;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Operation that merges the pull request on the GitHub server.
 *
 */
class ServerMergeTask extends RefreshBase
{
  private final String commitMessage;
  @NotNull
  private final MergeMethod mergeMethod;

  /**
   * Ctor
   *
   * @param context            the pull request item
   * @param repository         the repository
   * @param commitMessage      see {@link #commitMessage}
   * @param pullRequest        what loads the pull requests anew
   * @param callbacks          the application services
   * @param executor           the completion callback
   * @param settings           the result handler
   * @param mergeMethod        see {@link #mergeMethod}
   * @param uiContext          the UI context
   * @param deleteSourceBranch whether the source branch should be deleted
   */
  public ServerMergeTask(PullRequestItem context, @NotNull ServiceContext repository, @Nullable String commitMessage, @NotNull RemoteRefresher pullRequest, @NotNull AppServices callbacks, @NotNull CompletionCallback executor, @NotNull AppContext settings, @NotNull MergeMethod mergeMethod, @NotNull UiContext uiContext, boolean deleteSourceBranch)
  {
    super(context, repository, pullRequest, callbacks, executor, settings, Format.PROVIDER, uiContext, deleteSourceBranch);

    this.commitMessage = commitMessage;
    this.mergeMethod = mergeMethod;
  }

  protected void mergeOnServer(@NotNull PullRequestItem pullRequest, @NotNull AppServices callbacks, @NotNull ServiceContext settings, GitRepository trackers, CancelToken cancellationToken, @NotNull UiContext uiContext)
      throws IOException, GitException
  {
    GitHubPullRequest pr = pullRequest.getData();
    CommentBundle actionContext = AbstractGitHubAction.buildActionFor(true, callbacks, settings, pullRequest.getData().getProjectRef().get(), callbacks.getClock(), uiContext);
    GitHubPullRequestService provider = (GitHubPullRequestService) actionContext.service;
    provider.merge(pr, this.commitMessage, this.mergeMethod);
  }

  @Override
  protected void doRefresh(@NotNull PullRequestSource pullRequest, @NotNull AppServices callbacks, @NotNull ServiceContext settings, GitRepository trackers, CancelToken cancellationToken, @NotNull UiContext uiContext)
      throws IOException, GitException
  {
    mergeOnServer((PullRequestItem) pullRequest, callbacks, settings, trackers, cancellationToken, uiContext);
  }
}
