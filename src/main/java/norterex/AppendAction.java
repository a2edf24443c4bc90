/*
 * Append button of the overwrite prompt: it marks the add dialog as append and completes it
 * without re-checking.
 */
package norterex;

class AppendAction extends Command {

    final OverwriteDialog owner;

    AppendAction(OverwriteDialog owner, String text) {
        super(text);
        this.owner = owner;
    }

    @Override
    protected void run() {
        owner.owner.writeMode = NoteWriteMode.append;
        owner.owner.doOk();
    }
}
