/*
 * Background step queued by MergeActions.mergeWithConfirm once the branch-prefix warning is
 * confirmed; it passes every item's ref to runMerge with squash, fast-forward-only and no-commit
 * all false, so no mode dialog is shown.
 */
package norterex;

import java.util.List;

class MergeListAction extends BackgroundTask {

    final List<MergeItem>        commits;
    final Model             revision;
    final ActionLabel callback;
    final MergeActions mergeActions;

    MergeListAction(MergeActions outer, List<MergeItem> commits, Model revision, ActionLabel callback) {

        this.mergeActions = outer;
        this.commits  = commits;
        this.revision = revision;
        this.callback = callback;
    }


    @Override
    protected void execute() {
        boolean squash   = false;
        boolean ffOnly   = false;
        boolean noCommit = false;
        mergeActions.runMerge(
                commits.stream().map(commit -> commit.ref).toList(),
                squash, ffOnly, noCommit, revision, callback);
    }
}
