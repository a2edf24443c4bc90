/*
 * Dialog task whose execution simply runs the empty-commit continuation.
 */
package norterex;

class EmptyCommitConfirmTask extends BackgroundTask {
   final Runnable onYes;

   EmptyCommitConfirmTask(Runnable onYes) {
      this.onYes = onYes;
   }

   @Override
   protected void execute() {
      this.onYes.run();
   }
}
