/*
 * Confirmation callback of the rename dialog: on confirm it reads the edited message from the
 * dialog and runs a RenameStashOperation for that stash through the runner.
 */
package norterex;

class RenameStashHandler extends BackgroundTask {
   final RenameStashDialog dialog;
   final RefreshSink runner;
   final RepoRef repository;
   final ObjectId stash;

   RenameStashHandler(RenameStashDialog dialog, RefreshSink runner, RepoRef repository, ObjectId objectId) {
      this.dialog = dialog;
      this.runner = runner;
      this.repository = repository;
      this.stash = objectId;
   }

   @Override
   protected void onConfirm() {
      String newMessage = this.dialog.getMessage();
      this.runner.execute(new RenameStashOperation(newMessage, this.repository, this.stash), new TaskOptions("Rename Stash"));
   }
}
