/*
 * Menu command that asks for confirmation before dropping all AI-related Git notes and passes a
 * confirmed request to DropAllNotesHandler.
 */
package norterex;

class DropAllNotesAction extends Command {
    final CommitAnnotator owner;

    DropAllNotesAction(CommitAnnotator owner, String label) {
        super(label);
        this.owner = owner;
    }

    /**
     * The dialog opens on the owner's shell; the handler keeps a link back to this action to reach
     * the owner.
     */
    @Override
    protected void showConfirm() {
        (new ConfirmDialog("sgAiAnnotatorDropAllNotes", "Drop AI Notes", "Do you want to drop all AI-related Git notes?",
                "This will remove all AI-related Git notes from the repository.", "Drop", false, owner.context.getShell()))
                .open(new DropAllNotesHandler(this));
    }
}
