/*
 * A GitHub variant of the pull request creation dialog. The constructor passes fixed texts, GitHub
 * formatting and a per-repository key to the base dialog. `createOptionControls` adds a draft
 * checkbox. `storeOptions` copies the checkbox state into a field, which `isDraft` reports once
 * the dialog has stored its options.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitHubCreatePullRequestDialog
  extends AbstractCreatePullRequestDialog
{
  private CheckBox draftCheckBox;
  private boolean draft;

  public GitHubCreatePullRequestDialog(
      @NotNull Set<PullRequestTarget> targets, @NotNull Branch sourceBranch, @Nullable Branch baseRef,
      @NotNull RepoSettings repo, @Nullable String defaultName,
      @NotNull RepoStore repository, @NotNull UiContext uiContext )
  {
    // The per-repository key joins owner and repository name, so owner "x" with repository "y"
    // gives "github.x.y".
    super(
      "sgGitHubPullRequestCreate",
      "Create a Pull Request",
      "Send pull request to another repository or branch.",
      targets,
      sourceBranch, baseRef,
      repo,
      defaultName,
      repository,
      "github." + repo.getOwner() + "." + repo.getRepositoryName(),
      Format.GITHUB,
      "gitHub.createPullRequest",
      uiContext
    );
  }

  @Override
  protected void createOptionControls( Composite composite, GridBuilder builder, ButtonArgs args, PreferencePage branchPage )
  {
    draftCheckBox = new CheckBox( "Draft (don't notify code owners yet)", composite );
    draftCheckBox.configure( args );

    builder.nextRow();
    // The checkbox starts a new row and spans every column of the builder.
    builder.add( draftCheckBox, builder.getColumnCount(), 0, 1, 3 );
  }

  @Override
  protected void storeOptions() {
    // Until this runs, `draft` keeps its default false, so `isDraft` returns false.
    draft = draftCheckBox.isSelected();
  }

  public boolean isDraft() {
    return draft;
  }

}
