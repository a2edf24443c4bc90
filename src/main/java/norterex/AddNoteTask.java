/*
 * Work handed to the add dialog. It reads the text, category and write mode the dialog captured,
 * builds the final note text, and passes an AddNoteOperation to the environment's runner.
 */
package norterex;

class AddNoteTask extends BackgroundTask {
    final NoteAddDialog dialog;
    final NoteMatches matches;
    final Model model;
    final ObjectId commit;
    final AddNoteAction controller;

    AddNoteTask(AddNoteAction controller, NoteAddDialog dialog, NoteMatches matches, Model model, ObjectId commit) {
        this.controller = controller;
        this.dialog = dialog;
        this.matches = matches;
        this.model = model;
        this.commit = commit;
    }

    @Override
    protected void run() {
        var noteText =
            dialog.getNoteText();
        var category =
            dialog.getCategory();
        var writeMode =
            dialog.getWriteMode();
        // Both append and overwrite replace the stored note, because appended text already
        // includes the old note; only none writes without replacing.
        var removeOtherNotes =
            writeMode != NoteWriteMode.none;

        String text;

        if (writeMode == NoteWriteMode.append) {
            // The prompt that selects append appears only for categories gathered from these same
            // matches, so orElseThrow expects a hit.
            var existingText =
                matches.stream()
                    .filter(d -> d.getCategory() == category)
                    .findFirst().orElseThrow()
                .getAttributes().getValues();
            // Existing values are joined, followed by two line breaks and then the new text.
            text =
                StringUtil.join(existingText, "", "\n") + "\n\n" + noteText;
        } else {
            text = noteText;
        }

        // add note
        controller.context.getRunner()
            .run(
                new AddNoteOperation(this, category, text, removeOtherNotes),
                new TaskOptions("Remove Note"));
    }
}
