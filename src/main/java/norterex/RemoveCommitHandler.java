/*
 * Limits which rebase rows may be selected for removal and, for a non-empty selection, asks for
 * confirmation with wording based on the selection. Confirmation runs RemoveCommitsAction, which
 * edits the editor's commit list and the panel held here.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Removes the selected commits from the interactive rebase list after confirmation.
 */
class RemoveCommitHandler extends SelectionHandler<RowSelector> {

    /**
     * Holds the panel passed as rsPanel, not the RowSelector; RemoveCommitsAction resets its items
     * and selection.
     */
    final ParentControl rowSelector;
    final RebaseInteractivePage            rebaseEditor;


    RemoveCommitHandler(RebaseInteractivePage rebaseEditor, RowSelector rowSelector,
            ParentControl rsPanel) {
        super(rowSelector);

        this.rebaseEditor = rebaseEditor;
        this.rowSelector  = rsPanel;
    }


    @Override
    protected boolean isSelectable(@NotNull RowSelector tr) {
        if (!super.isSelectable(tr)) {
            return false;
        }

        // Selection must start after first row.
        int index = tr.getIndex();
        // The upper bound keeps the index inside the editor's commit list; with 5 entries only
        // rows 1 to 4 pass.
        return (index > 0) && (index < rebaseEditor.commits.size());
    }


    @Override
    protected void confirmRemoveCommits(@NotNull RowSelector tr) {

        List selectedRows = tr.getSelectedItems();
        int removeCount = selectedRows.size();

        if (removeCount < 1) {
            return;
        }

        // Only a lone selected row is inspected for its commits; one row can group several
        // commits.
        RebaseRow group = (removeCount == 1) ? (RebaseRow) selectedRows.getFirst() : null;
        List<ObjectId> commits = (group != null) ? group.getCommits() : Collections.emptyList();

        String messageN;
        String  referenceN;

        // One row holding one commit is named by abbreviated id; every other case counts selected
        // rows, e.g. 3 rows give "3 commits".
        if (commits.size() == 1) {
            messageN = "commit " + ObjectIdFactory.abbreviate(commits.getFirst());
            referenceN   =  "the commit";
        }
        else {
            messageN = removeCount + " commits";
            referenceN   = "them";
        }

        final String HEADLINE = "Remove Commit";
        new ConfirmDialog("sgRebaseInteractiveRemoveCommit",
                HEADLINE, "Do you want to remove the selected " + messageN + "?",
                "It might become hard or impossible to recover " + referenceN + " again.",
                Translations.getRemove(), true, rebaseEditor.getUiContext()).
                runIfConfirmed(new RemoveCommitsAction(this, selectedRows, removeCount));
    }
}
