/*
 * Builds a merge request job from what the user chose in the action and hands it to the listener,
 * which runs it with its own context. perform reads the target, title, description, source
 * repository and assignee before the job is passed on. The job then creates a GitLab project
 * client for the source repository and asks it to open the request on the target's project.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the merge request the user entered in the dialog through GitLab's API.
 */
final class CreateMergeRequestHandler extends BackgroundTask {
  @NotNull
  private final CreatePullRequestCommand command;
  @NotNull
  private final CreateMergeRequestAction action;
  @NotNull
  private final CreatePullRequestListener listener;
  @NotNull
  private final Branch sourceBranch;

  CreateMergeRequestHandler(@NotNull CreatePullRequestCommand command, @NotNull CreateMergeRequestAction action,
                            @NotNull CreatePullRequestListener listener, @NotNull Branch sourceBranch) {
    this.command = command;
    this.action = action;
    this.listener = listener;
    this.sourceBranch = sourceBranch;
  }

  @Override
  protected void perform() {
    final MergeRequestTarget target = action.getSelectedTarget();
    final Branch targetBranch = target.getBranch();
    final ApiPair<String, String> titleAndDescription = action.getTitleAndDescription();
    final GitLabRepoId sourceRepo = (GitLabRepoId) action.getRepo();
    final String assignee = action.getAssignee();
    // Only an assignee that is all digits after trimming becomes an id. For example, " 42 " gives
    // 42, while "alice" or a blank value gives null, so no id is passed.
    final Integer assigneeId = assignee != null && assignee.trim().matches("\\d+") ? Integer.valueOf(assignee.trim()) : null;
    listener.run(target.getRepoId(), titleAndDescription,
      (context, repoId, repo, sink, notifier, refresh, progress, cancelToken, uiContext) -> {
        final GitLabProjectClient client = AbstractGitLabAction.createProjectClient(true, command.appServices, context, sourceRepo, uiContext);
        // A missing target branch is sent as an empty name. Both branches are passed by their
        // short names, along with the title (first) and description (second) of the pair.
        client.createMergeRequest(GitLabProject.of((GitLabRepoId) target.getRepoId()),
                                  targetBranch != null ? targetBranch.getShortName() : "", sourceBranch.getShortName(),
                                  titleAndDescription.first, titleAndDescription.second, assigneeId);
      });
  }
}
