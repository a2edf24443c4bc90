/*
 * Closes a merge request with an optional comment. It switches the client to the request's target
 * project and closes the request, then refreshes the source and target projects. After that it
 * deletes the local ref derived from the request, and finally posts the comment if one was given.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MergeRequestCommentAction extends AbstractGitLabAction {

  private final String comment;
  private final MergeRequestItem item;

  public MergeRequestCommentAction(@NotNull MergeRequestItem item, @Nullable String comment, @NotNull AppServices services) {
    super(services);
    this.comment = comment;
    this.item = item;
  }

  @Override
  protected void runAction(
    @NotNull RepoRef ref,
    @NotNull GitLabProjectClient client,
    @NotNull GitRepository repository,
    @NotNull CommandOutputSink output,
    @NotNull ModelNotifier modelNotifier,
    @NotNull RefreshListener refreshListener,
    @NotNull Progress progress,
    @NotNull CancelToken cancelToken,
    @NotNull UiContext owner) throws GitException {
    MergeRequestSnapshot mergeRequest = item.getSnapshot();
    TargetRef target = item.getSnapshot().getRef();
    // The close request must go to the project holding the merge request, which can differ from
    // the project the action started from.
    client = client.withProject((GitLabRepoId) target.getProject());
    client.closeMergeRequest(mergeRequest);

    // The source project may be null, and then only the target project is refreshed.
    GitLabRepoId sourceProject = (GitLabRepoId) mergeRequest.getRepositoryInfo().getProject();
    if (sourceProject != null) {
      refreshListener.refresh(sourceProject);
    }
    refreshListener.refresh(target.getProject());

    OutputMode outputMode = output.getMode();
    Branch remoteBranch = PullRequestSummary.fromSnapshot(mergeRequest);
    repository.createShowOperations().deleteRef(remoteBranch, outputMode);

    // A null comment closes the request without commenting; otherwise the comment is posted after
    // the close and the ref deletion.
    if (comment != null) {
      client.addComment(mergeRequest, comment);
    }
  }
}
