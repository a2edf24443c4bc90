/*
 * Dialog that collects a note's text and category for a commit. createContent builds the editor,
 * the Note label and the category selector, and onOk copies their values into fields that the
 * getters return. When the chosen category already has a note on the commit, OK opens an
 * OverwriteDialog instead of completing. The Overwrite and Append buttons in that prompt set
 * writeMode and call doOk, which finishes without asking again.
 */
package norterex;

import java.util.SequencedSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

final class NoteAddDialog extends OperationDialog {
    @NotNull
    private final SequencedSet<AskPrompt> notes;

    @NotNull
    private final Set<AskPrompt> existingCategories;

    @NotNull
    private final CommitOptions preferences;

    @NotNull
    private final UiContext parent;

    private NoteEditor noteEditor;
    private LabelColumnBase<AskPrompt> categoryField;

    private String noteText;
    private AskPrompt category;

    /**
     * Stays none unless OverwriteAction or AppendAction sets it before calling doOk; it is
     * package-private, so those classes set it directly.
     */
    NoteWriteMode writeMode = NoteWriteMode.none;

    public NoteAddDialog(@NotNull SequencedSet<AskPrompt> notes, @NotNull Set<AskPrompt> existingCategories, @NotNull CommitOptions preferences,
                         @NotNull DialogContext context, @NotNull UiContext parent) {
        super(
                268437616,
                "sgGitNoteAdd",
                "Add a note to a commit",
                "Provider the text which should be added to the selected commit.",
                null,
                parent);

        this.notes = notes;
        this.existingCategories = existingCategories;
        this.preferences = preferences;
        this.parent = parent;

        setTitle("Add Note");
        getHeader().setLabel("Add Note");
        setHelp("git.gitNoteAdd", 630, 400, context);
    }

    @Override
    protected @NotNull Control createContent(@NotNull Composite composite) {
        var content =
            CompositeFactory.create(composite);

        noteEditor = new NoteEditor(true, new Point(100, 50), preferences, parent, content);

            var field =
                new Label(content, SWT.LEFT);
            field.setText("Note");
            // A mnemonic traversal to the Note label is cancelled and opens the editor menu
            // instead of moving focus.
            field.addListener(SWT.Traverse, event -> {
                if (event.doit && event.detail == SWT.TRAVERSE_MNEMONIC) {
                    event.detail = SWT.TRAVERSE_NONE;
                    noteEditor.openEditorMenu();
                }
            });

            categoryField =
                new CategoryField(this, "Category", content);
            // Items follow the iteration order of the sequenced notes set.
            categoryField.setItems(notes.stream().toList());
            categoryField.init();

            // The label and the category field are aligned through the shared labelGroup.
            labelGroup.add(field);
            categoryField.alignWith(labelGroup);

        var layout =
            GridBuilder.create(content);
        // Rows: the Note label alone, then the editor in the value column, then the category field
        // in the label column.
        layout.begin();
            layout.reset();
            layout.configure();
                layout.add(field, layout.labelColumn(),0);
                layout.endRow();
                layout.add(noteEditor.getControl(), layout.valueColumn(),0 ,1, 3);
                layout.endRow();
                layout.addControl(categoryField.getControl(), layout.labelColumn(),0);

        return content;
    }

    @Override
    protected void onOk() {
        // Values are copied here so the getters can hand them to AddNoteTask, whichever path
        // completes the dialog.
        this.noteText = noteEditor.getText();
        this.category = categoryField.getValue();

        // A category with no note on the commit completes at once with writeMode none; otherwise
        // the user is asked whether to overwrite or append.
        if (!existingCategories.contains(category)) {
            super.onOk();
        } else {
            new OverwriteDialog(
                    this,
                    "sgGitNoteAddForceOverwrite",
                    "Add Note",
                    "Do you want to replace the existing note?",
                    "A note for '" + category.getText() + "' already exists for this commit. " +
                            "You can either append or overwrite the existing note.",
                    "Overwrite",
                    true,
                    parent).show(new OverwriteAction(this));
        }
    }

    public @NotNull String getNoteText() {
        return noteText;
    }

    public @NotNull AskPrompt getCategory() {
        return category;
    }

    public @NotNull NoteWriteMode getWriteMode() {
        return writeMode;
    }

    /**
     * Completes the dialog without checking for an existing note of the selected category.
     */
    void doOk() {
        super.onOk();
    }
}
