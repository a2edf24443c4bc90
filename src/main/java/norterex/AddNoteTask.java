package norterex;

class AddNoteTask extends BackgroundTask {
    final NoteAddDialog owner;
    final NoteMatches matches;
    final Model selection;
    final ObjectId commit;
    final AddNoteAction controller;

    AddNoteTask(AddNoteAction controller, NoteAddDialog owner, NoteMatches matches, Model selection, ObjectId commit) {
        this.controller = controller;
        this.owner = owner;
        this.matches = matches;
        this.selection = selection;
        this.commit = commit;
    }

    @Override
    protected void run() {
        var noteText =
            owner.getNoteText();
        var category =
            owner.getCategory();
        var writeMode =
            owner.getWriteMode();
        var removeOtherNotes =
            writeMode != NoteWriteMode.none;

        String text;

        if (writeMode == NoteWriteMode.append) {
            var existingText =
                matches.stream()
                    .filter(d -> d.getCategory() == category)
                    .findFirst().orElseThrow()
                .getAttributes().getValues();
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
