/*
 * Reverts the selected branch entry to the BASE side of a commit, taking the commit id from the
 * commit view or, failing that, from a change that contains the entry.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class RevertFileAction extends FileSelectionAction {
  public RevertFileAction(ActionHost host) {
    super(host);
  }

  @Override
  protected boolean isApplicableTo(@NotNull BranchSelection selection) {
    return !selection.isReadOnly();
  }

  @Override
  protected void executeOn(@NotNull BranchSelection selection, @NotNull Model model, @NotNull RepositoryViewState context, @NotNull ActionContext actionContext) {
    ObjectId commitId = context.getCommitView().getCommitId();
    if (commitId == null) {
      // Scans every change without stopping, so when several changes contain the branch, the last
      // one in iteration order supplies the id.
      for (CommitChange change : context.getCommitView().getChanges()) {
        if (change.getEntries().stream().anyMatch(entry -> Objects.equals(entry.getBranch(), selection.getBranch()))) {
          commitId = change.getCommitId();
        }
      }
    }
    // If the id is still null after the scan, no change matched and the check fails with
    // "no-commit-id".
    Assertions.checkNotNull(commitId, "no-commit-id");
    // A single edit: the chosen commit, the selected branch and RefKind.BASE.
    List<RevertEntry> edits = List.of(new RevertEntry(commitId, selection.getBranch(), RefKind.BASE));
    FileReverter.revert(context.getModel(), edits, actionContext);
  }
}
