/*
 * Dialog task whose execution simply runs the protected-branch continuation.
 */
package norterex;

class DirectCommitConfirmTask extends BackgroundTask {
   final Runnable onYes;

   DirectCommitConfirmTask(Runnable onYes) {
      this.onYes = onYes;
   }

   @Override
   protected void execute() {
      this.onYes.run();
   }
}
