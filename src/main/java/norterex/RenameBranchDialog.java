/*
 * Dialog for entering a branch's new name. It starts filled with the current short name and
 * sanitizes text as it enters the field. On apply it checks the name's format and that no local
 * branch already uses it, and throws ValidationException when either check fails.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

public final class RenameBranchDialog extends NameInputDialog {
    private final BranchNameChecks renamer;

    public RenameBranchDialog(@NotNull Branch branch, @NotNull BranchNameChecks checks, @NotNull UiContext uiContext) {
        super(
        branch.getShortName(), "sgRenameBranch",
        DialogTopics.renameBranch(), "Rename branch", "Enter the new name for the branch '" + branch.getShortName() + "'.", uiContext
        );
        renamer = checks;
    }

    @Override
    protected LabeledField createEditor(String s, Composite composite) {
        LabeledField field = super.createEditor(s, composite);
        // The listener replaces the event's text with BranchNameSupport.sanitize of it before the
        // field takes it.
        field.getControl().addListener(25, new Listener() {
            @Override
            public final void handleEvent(Event event) {
                event.text = BranchNameSupport.sanitize(event.text);
            }
        });
        return field;
    }

    @Override
    protected final void applyName(@NotNull String name, @NotNull String oldName) throws ValidationException {
        renamer.validateName(name);
        renamer.checkLocalUnique(name);
    }
}
