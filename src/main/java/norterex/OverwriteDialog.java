/*
 * Confirmation prompt shown when the chosen category already has a note. It keeps a reference to
 * the add dialog so its buttons can set that dialog's write mode.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

class OverwriteDialog extends ConfirmDialog {
    final NoteAddDialog owner;

    OverwriteDialog(NoteAddDialog owner, String id, String title, String question, String description, String okLabel,
                    boolean isAffirmation, UiContext uiContext) {
        super(id, title, question, description, okLabel, isAffirmation, uiContext);
        this.owner = owner;
    }

    @Override
    protected Button createButtons(@NotNull ButtonBar buttonBar, @NotNull ButtonArgs buttonArgs) {
        // Append is placed on the bar before the superclass creates the default buttons.
        buttonBar.add(new AppendAction(this, "Append"), ButtonType.AFFIRMATION);
        return super.createButtons(buttonBar, buttonArgs);
    }
}
