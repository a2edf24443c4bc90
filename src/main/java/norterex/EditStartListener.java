/*
 * Handles confirmation of the edit dialog. It stores the entered text and the commit id on the
 * owner as pending state, asks the owner for the edit job and queues it, with a completion
 * callback that clears that pending state.
 */
package norterex;

class EditStartListener extends BackgroundTask {
  final EditMessageDialog dialog;
  final GraphCommitInfo commit;
  final RefreshSink queue;
  final EditMessageBase owner;

  EditStartListener(EditMessageBase editMessageBase, EditMessageDialog editMessageDialog, GraphCommitInfo commit, RefreshSink refreshQueue) {
    this.owner = editMessageBase;
    this.dialog = editMessageDialog;
    this.commit = commit;
    this.queue = refreshQueue;
  }

  @Override
  protected void onConfirm() {
    final String message = this.dialog.getMessage();
    this.owner.pendingHash = this.commit.getId().name();
    this.owner.pendingMessage = message;
    final Job job = this.owner.startEditor(this.commit, message, this.owner.context, () -> {
      this.owner.pendingHash = null;
      this.owner.pendingMessage = null;
    });
    this.queue.submit(job, new TaskOptions("Edit Message"));
  }
}
