/*
 * Combines the given rows into one RebaseRow carrying the editor text and inserts it at index
 * after they are removed; the notifier then gets the whole list with only the new row as its
 * second argument, and squashable state is refreshed.
 */
package norterex;

import java.util.Collections;
import java.util.List;

class ReplaceGroupAction extends BackgroundTask {

    final RebaseModel             rebaseModel;
    final List commits;
    final MessageEditor           groupSource;
    final int                     index;

    ReplaceGroupAction(
            RebaseModel rebaseModel, List commits, MessageEditor groupSource, int index) {

        this.rebaseModel = rebaseModel;
        this.commits            = commits;
        this.groupSource        = groupSource;
        this.index              = index;
    }


    @Override
    protected void execute() {
        RebaseRow node = new RebaseRow(commits, groupSource.getText());
        rebaseModel.rebaseEditor.commits.removeAll(commits);
        // index applies to the shortened list, so it counts positions after removal.
        rebaseModel.rebaseEditor.commits.add(index, node);

        var reset = Collections.singletonList(node);
        rebaseModel.notifier.setItems(rebaseModel.rebaseEditor.commits, reset);
        rebaseModel.rebaseEditor.refreshSquashable(rebaseModel.notifier);
    }
}
