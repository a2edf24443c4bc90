/*
 * Dialog for creating a GitLab merge request. It adds an optional assignee text field to the
 * shared create form and keeps that text once the form is saved.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CreateMergeRequestAction extends AbstractCreatePullRequestDialog {

  @Nullable
  private String assignee;
  private LabeledField assigneeField;

  public CreateMergeRequestAction(
    @NotNull Set targets,
    @NotNull Branch branch,
    @Nullable Branch defaultTarget,
    @NotNull GitLabRepoId repoId,
    @Nullable String message,
    @NotNull RepoStore args,
    @NotNull UiContext owner) {
    super("sgGitLabMergeRequestCreate",
      "Create a Merge Request",
      "Send merge request to another repository or branch.",
      targets, branch, defaultTarget, repoId, message, args, "gitlab." + repoId.getServerKey() + "." + repoId.getProjectPath(),
      GitLabNames.GITLAB_NAMES,
      "gitLab.createMergeRequest",
      owner);
  }

  @Override
  protected void createContent(Composite composite, GridBuilder builder, ButtonArgs args, PreferencePage helpTarget) {
    assigneeField = new LabeledField("Assignee (optional)", false, composite);
    builder.newRow();
    // The field goes on a new row after the base form's content and spans every grid column.
    builder.add(assigneeField, builder.getColumnCount(), 0);
  }

  @Override
  protected void saveAssignee() {
    // Copies the widget text into a plain field, so getAssignee returns null until saveAssignee
    // has run.
    assignee = assigneeField.getText();
  }

  @Nullable
  public String getAssignee() {
    return assignee;
  }
}
