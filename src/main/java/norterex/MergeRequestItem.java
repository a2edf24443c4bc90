/*
 * Ties a merge request snapshot to the project it was read for and to its direction relative to
 * that project; instances come only from create.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class MergeRequestItem extends PullRequestSource<GitLabRepoId, MergeRequestSnapshot> {

  @NotNull
  public static MergeRequestItem create(
    @NotNull GitLabRepoId project,
    @NotNull PullRequestDirection direction,
    @NotNull MergeRequestSnapshot snapshot) {
    return new MergeRequestItem(project, direction, snapshot);
  }

  private MergeRequestItem(
    @NotNull GitLabRepoId project,
    @NotNull PullRequestDirection direction,
    @NotNull MergeRequestSnapshot snapshot) {
    super(project, direction, snapshot);
  }
}
