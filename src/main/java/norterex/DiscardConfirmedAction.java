package norterex;

/**
 * Confirmation callback for DiscardStashAction; it closes the owning dialog and discards nothing
 * itself.
 */
class DiscardConfirmedAction extends BackgroundTask {
   final DiscardStashAction action;

   DiscardConfirmedAction(DiscardStashAction action) {
      this.action = action;
   }

   @Override
   protected void onConfirm() {
      // 4 is the result code of the "Discard" option
      this.action.dialog.close(4);
   }
}
