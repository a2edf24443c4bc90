/*
 * Confirmation handler that, once the user agrees, queues a DropNotesOperation for the repository
 * root through the owner's refresh sink under the title "Drop AI Notes".
 */
package norterex;

class DropAllNotesHandler extends BackgroundTask {
    final DropAllNotesAction parent;

    DropAllNotesHandler(DropAllNotesAction action) {
        this.parent = action;
    }

    @Override
    protected void onConfirm() {
        parent.owner.refreshSink.execute(new DropNotesOperation(
          this, parent.owner.repoState.root()),
          new TaskOptions("Drop AI Notes"));
    }
}
