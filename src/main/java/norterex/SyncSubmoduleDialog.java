/*
 * Confirmation dialog for syncing that adds one checkbox below the base dialog's message. The
 * checkbox label comes from the constructor's third text, and the checked state is saved when the
 * dialog closes so that later tasks can read it through isSyncChecked.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class SyncSubmoduleDialog extends SubmoduleDialog {
    private final String title;
    private CheckBox checkbox;
    /**
     * Stays false if onClose never runs.
     */
    private boolean syncChecked;

    public SyncSubmoduleDialog(String title, String message, String title2,
                        @NotNull UiContext context) {
        super(2144, "sgSubmoduleSync", title, message, context);
        this.title = title2;

        setTitle(SubmoduleTexts.getSynchronizeSubmodulesTitle());
        getOkButton().setText(SubmoduleTexts.getSynchronizeVerbLabel());
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        Composite root = CompositeFactory.createComposite(parent);
        DialogBuilder builder = DialogBuilder.of(root);
        builder.add(super.createControl(root));
        checkbox = new CheckBox(title, root);
        builder.add(checkbox);

        checkbox.setLayoutData(ButtonArgs.standard());
        return root;
    }

    @Override
    protected void onClose() {
        // Captured before super.onClose so the value is still available after the dialog has
        // closed.
        syncChecked = checkbox.isSelected();

        super.onClose();
    }

    public boolean isSyncChecked() {
        return syncChecked;
    }
}
