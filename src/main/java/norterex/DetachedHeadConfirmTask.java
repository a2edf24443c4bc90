/*
 * Dialog task whose execution simply runs the detached-HEAD continuation.
 */
package norterex;

class DetachedHeadConfirmTask extends BackgroundTask {
   final Runnable onYes;

   DetachedHeadConfirmTask(Runnable onYes) {
      this.onYes = onYes;
   }

   @Override
   protected void execute() {
      this.onYes.run();
   }
}
