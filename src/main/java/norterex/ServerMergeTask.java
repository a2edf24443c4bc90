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
  /**
   * May be null; it is handed to the merge call unchanged.
   */
  private final String commitMessage;
  @NotNull
  private final MergeMethod mergeMethod;

  /**
   * Ctor
   *
   * @param pullRequest            the pull request item
   * @param serviceContext         the repository
   * @param commitMessage      see {@link #commitMessage}
   * @param refresher        what loads the pull requests anew
   * @param services          the application services
   * @param callback           the completion callback
   * @param appContext           the result handler
   * @param mergeMethod        see {@link #mergeMethod}
   * @param uiContext          the UI context
   * @param deleteSourceBranch whether the source branch should be deleted
   */
  public ServerMergeTask(PullRequestItem pullRequest, @NotNull ServiceContext serviceContext, @Nullable String commitMessage, @NotNull RemoteRefresher refresher, @NotNull AppServices services, @NotNull CompletionCallback callback, @NotNull AppContext appContext, @NotNull MergeMethod mergeMethod, @NotNull UiContext uiContext, boolean deleteSourceBranch)
  {
    // The delete-source-branch flag goes to the base class, which this class never reads again.
    super(pullRequest, serviceContext, refresher, services, callback, appContext, Format.PROVIDER, uiContext, deleteSourceBranch);

    this.commitMessage = commitMessage;
    this.mergeMethod = mergeMethod;
  }

  /**
   * Performs the merge through the pull request service with the stored message and method.
   */
  protected void mergeOnServer(@NotNull PullRequestItem pullRequest, @NotNull AppServices services, @NotNull ServiceContext serviceContext, GitRepository repository, CancelToken cancellationToken, @NotNull UiContext uiContext)
      throws IOException, GitException
  {
    GitHubPullRequest pr = pullRequest.getData();
    CommentBundle commentBundle = AbstractGitHubAction.buildActionFor(true, services, serviceContext, pullRequest.getData().getProjectRef().get(), services.getClock(), uiContext);
    // The cast assumes the bundle's service is a GitHubPullRequestService; any other type throws
    // ClassCastException here.
    GitHubPullRequestService service = (GitHubPullRequestService) commentBundle.service;
    service.merge(pr, this.commitMessage, this.mergeMethod);
  }

  @Override
  protected void doRefresh(@NotNull PullRequestSource pullRequest, @NotNull AppServices services, @NotNull ServiceContext serviceContext, GitRepository repository, CancelToken cancellationToken, @NotNull UiContext uiContext)
      throws IOException, GitException
  {
    // The RefreshBase hook; the cast requires the source to be a PullRequestItem, otherwise
    // ClassCastException is thrown.
    mergeOnServer((PullRequestItem) pullRequest, services, serviceContext, repository, cancellationToken, uiContext);
  }
}
