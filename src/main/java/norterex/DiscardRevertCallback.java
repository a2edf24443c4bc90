/*
 * Callback for the multi-file reset prompt: confirming completes the discard on the owning dialog.
 */
package norterex;

class DiscardRevertCallback extends BackgroundTask {
  DiscardRevertCallback(DiscardCommand owner) {
    this.owner = owner;
  }

  @Override
  protected void onConfirm() {
    owner.finishDiscard();
  }
  final DiscardCommand owner;
}
