package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog with a panel of fields above OK and Cancel: OK runs {@link #okPressed()}, which may do its work in the
 * background and close the dialog when it is done.
 */
public abstract class DialogBase extends BaseDialog {
    /** Drops a shown message and checks the input again whenever a field of the panel changes. */
    protected final EditorListener fieldListener = editor -> {
        setErrorMessage(null);
        showValidationError();
    };

    @Nullable
    private Shell dialogShell;
    @Nullable
    private Button okButton;
    @Nullable
    private Button cancelButton;

    protected DialogBase(int style, @NotNull String key, @NotNull String title, @Nullable String message, @NotNull UiContext uiContext) {
        super(style, key, title, message, uiContext);
    }

    /** Creates the fields of the dialog. */
    @NotNull
    protected abstract Control createPanel(@NotNull Composite composite);

    @NotNull
    @Override
    protected Control createContents(@NotNull Composite parent) {
        return createPanel(parent);
    }

    @Override
    protected void createDialogArea(@NotNull Shell parent) {
        dialogShell = parent;
        super.createDialogArea(parent);
    }

    @NotNull
    @Override
    protected Button addCommandButton(@NotNull Command command, @NotNull ButtonType type, @NotNull ButtonBar bar, @Nullable ButtonArgs args) {
        final Button button = super.addCommandButton(command, type, bar, args);
        if (type == ButtonType.CANCEL) {
            cancelButton = button;
        }
        return button;
    }

    @Override
    protected void setOkButton(@Nullable Button okButton) {
        super.setOkButton(okButton);
        this.okButton = okButton;
    }

    @Override
    protected void activate(int activationReason) {
        super.activate(activationReason);
        onOpened();
    }

    /** Called when the dialog is about to show. */
    protected void onOpened() {
    }

    @Override
    protected void runAsk() {
        okPressed();
    }

    /** The work of the OK button; by default the input is checked and the dialog closes. */
    protected void okPressed() {
        super.runAsk();
    }

    public void setOkButtonText(@NotNull String text) {
        getOkAction().setLabel(text);
    }

    @NotNull
    protected Shell getDialogShell() {
        return Assertions.notNull(dialogShell);
    }

    @NotNull
    protected Button getOkButton() {
        return Assertions.notNull(okButton);
    }

    @NotNull
    protected Button getCancelButton() {
        return Assertions.notNull(cancelButton);
    }

    /** Closes the dialog with the result; may be called from any thread. */
    protected void closeWithResult(int result) {
        UiThread.asyncExec(() -> close(result));
    }

    /** Shows an error below the fields until a field changes, keeping OK from closing the dialog; other messages go to the title. */
    protected void showMessage(@NotNull String message, boolean error) {
        if (error) {
            setErrorMessage(message);
        } else {
            getDialogShell().setText(getTitle() + " - " + message);
        }
    }
}
