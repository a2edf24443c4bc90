/*
 * Starts adding a Git note to a commit. It collects the note categories offered for the selection
 * and the categories that already have a note on the commit. It then shows NoteAddDialog with an
 * AddNoteTask, which carries the commit, its matches and the selection forward to the note write.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class AddNoteAction {

    public static final String ADD_NOTE_TITLE = Translations.translate("Add Note");

    @NotNull
    final ActionEnvironment context;

    @NotNull
    private final AppContext services;

    public AddNoteAction(@NotNull ActionEnvironment context, @NotNull AppContext services) {
        this.context = context;
        this.services = services;
    }

    public void addNote(@NotNull CommitChange change, @NotNull Model selection) {
        var notes =
                selection.getNotes();

        // Precondition: the selection must carry at least one note configuration.
        Check.isTrue(notes.size() >= 1);

        var commit =
            change.getCommit();
        var notesOnCommit
            = change.getMatches();
        var availableNotes =
            notes.visibleConfigs(false);
        // A category counts as existing only if it comes from a match without a tag and the dialog
        // offers it; such categories make OK ask whether to append or overwrite.
        var existingCategories =
            notesOnCommit.stream()
                .filter(d -> d.getTag() == null)
                .map(d -> d.getCategory())
                .filter(availableNotes::contains)
                .collect(Collectors.toSet());

        // show dialog
        var dialog =
            new NoteAddDialog(
                    availableNotes,
                    existingCategories,
                    services.getCommitOptions(),
                    services.getClientInfo().get(),
                    context.getCallback());

        dialog.show(new AddNoteTask(this, dialog, notesOnCommit, selection, commit));
    }

}
