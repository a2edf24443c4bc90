/*
 * Callback for the staged-files stash notice: confirming continues the discard on the owning
 * dialog.
 */
package norterex;

class DiscardStashCallback extends BackgroundTask {

    DiscardStashCallback(final DiscardCommand owner) {
        this.owner = owner;
    }

    @Override
    protected void onConfirm() {
        owner.discardWithoutStash();
    }
    final DiscardCommand owner;
}
