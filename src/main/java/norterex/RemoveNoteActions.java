/*
 * Entry points for removing a note: a label builder, a command factory, a permission check and the
 * removal flow. remove refuses tag notes with an informational dialog. For other notes it asks for
 * confirmation and hands over a RemoveNoteTask that performs the removal.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoveNoteActions {

    /**
     * Read through get on every canRemove call rather than kept as a cached value.
     */
    private static final BooleanProperty ALLOW_REMOVING_ALL_NOTES = new RemoveAllNotesProperty();


    public static String describeRemove(@Nullable NoteEntry entry) {
        // A category text of Review with a tag gives Remove 'Review' Tag Note; without a tag,
        // Remove 'Review' Note; a null entry gives Remove Note.
        return entry != null
                ? "Remove '" + entry.getCategory().getText() + "' " + (entry.getTag() != null ? "Tag " : "") + "Note"
                : "Remove Note";
    }

    public static Command createRemoveAction(@NotNull NoteEntry entry,
                                             @NotNull Model model, @NotNull ActionEnvironment context) {
        return new RemoveNoteAction(describeRemove(entry), entry, model, context);
    }

    public boolean canRemove(@NotNull NoteEntry entry) {
        // A note may be removed when its attributes mark it deletable, or when the setting allows
        // removing every kind of note.
        return entry.getAttributes().isDeletable()
                || ALLOW_REMOVING_ALL_NOTES.get();
    }

    public void remove(@NotNull NoteEntry entry, @NotNull Model model, @NotNull ActionEnvironment context) {
        var callback =
                context.getCallback();

        if (entry.getTag() != null) {
            Dialogs.show(
                    "sgGitNoteRemoteNotApplicableForTag",
                    "Remove Note",
                    "Can't remove note from tag.",
                    "Removing Git Notes from tag objects is currently not supported in NorteRex. " +
                            "Use the Git command line to delete the note.",
                    false,
                    callback,
                    new ArgumentItem[0]);
            return;
        }

        new ConfirmDialog(
                "sgGitNoteRemove",
                "Remove Note",
                "Do you want to remove the selected note?",
                "This operation can't be undone.",
                "Remove",
                true,
                callback)
                .show(new RemoveNoteTask(this, context, model, entry));
    }
}
