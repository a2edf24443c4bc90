/*
 * Confirm action of the overwrite prompt: it selects overwrite and completes the add dialog
 * without re-checking.
 */
package norterex;

class OverwriteAction extends BackgroundTask {
    final NoteAddDialog owner;

    OverwriteAction(NoteAddDialog owner) {
        this.owner = owner;
    }

    @Override
    protected void run() {
        owner.writeMode = NoteWriteMode.overwrite;
        owner.doOk();
    }
}
