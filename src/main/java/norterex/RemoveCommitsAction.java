/*
 * Removes the confirmed rows from the rebase editor's list, refreshes the panel and moves the
 * selection past the removed block.
 */
package norterex;

import java.util.List;

class RemoveCommitsAction extends BackgroundTask {

    final RemoveCommitHandler handler;
    final List commits;
    final int                     removeCount;

    RemoveCommitsAction(
            RemoveCommitHandler handler, List commits, int removeCount) {

        this.handler     = handler;
        this.commits          = commits;
        this.removeCount = removeCount;
    }


    @Override
    protected void execute() {
        // If the last selected row is no longer in the list, nothing is removed.
        int idx = handler.rebaseEditor.commits.indexOf(commits.get(removeCount - 1));  // last selected item
        if (idx < 0) {
            return;
        }

        handler.rebaseEditor.commits.removeAll(commits);
        handler.rowSelector.setItems(handler.rebaseEditor.commits);

        // Select the entry that now follows the removed ones, if there is one.
        idx -= removeCount;
        // For a contiguous selection: in a..e with b and c removed, idx 2 becomes 0 then 1,
        // selecting d; removing d and e leaves idx 2, the last row c.
        if (idx + 1 < handler.rebaseEditor.commits.size()) {
            idx++;
        }
        handler.rowSelector.selectRow(idx);
    }
}
