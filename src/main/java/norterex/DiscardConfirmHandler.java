/*
 * Background task run when the discard dialog is confirmed; it reads the dialog's checkbox result
 * and queues a DiscardTask, labelled "Discard", on the action context's task queue.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.Collection;

class DiscardConfirmHandler extends BackgroundTask {
  final DiscardDialog dialog;
  final Collection trackedChanges;
  final Collection untrackedFiles;
  final ActionContext context;
  final RepoRef branch;

  DiscardConfirmHandler(DiscardChangesAction owner, DiscardDialog dialog, Collection trackedChanges, Collection untrackedFiles, ActionContext context, RepoRef branch) {
    this.dialog = dialog;
    this.trackedChanges = trackedChanges;
    this.untrackedFiles = untrackedFiles;
    this.context = context;
    this.branch = branch;
  }

  @Override
  protected void run()  {
        boolean deleteUntracked = this.dialog.isDeleteUntrackedChecked();
        // A checked box selects the collection that includes untracked entries; an unchecked or
        // absent box selects the other one.
        Collection paths = deleteUntracked ? this.trackedChanges : this.untrackedFiles;
        this.context.getTaskQueue().schedule(new DiscardTask(paths, this.context.getGitContext(), this.branch, this.branch.getWorkingTree()),
                         new TaskOptions("Discard"));
     }
  }
