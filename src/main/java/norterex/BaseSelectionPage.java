package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * A dialog in which the user selects items; its primary button takes the selection.
 */
abstract class BaseSelectionPage extends AbstractDialog {
    @NotNull
    private final Command primaryAction;

    protected BaseSelectionPage(int style, @NotNull String key, @NotNull String title, @NotNull String message, @NotNull UiContext uiContext) {
        super(style, key, title, message, uiContext);
        primaryAction = new ButtonAction(this, Translations.translate("OK"), OK);
    }

    /** Shows the dialog; the task gets the button the user chose. */
    public void setListener(@NotNull BackgroundTask onClose) {
        open(onClose);
    }

    @NotNull
    protected Command getPrimaryButton() {
        return primaryAction;
    }

    protected void setHelpTopic(@NotNull String topic, int minimumWidth, @NotNull String settingsKey) {
        setHelpContext(topic, minimumWidth, settingsKey);
    }

    protected abstract void onVisibilityChanged(boolean visible);

    @Override
    protected void createDialogArea(@NotNull Shell parent) {
        super.createDialogArea(parent);
        parent.addListener(SWT.Show, event -> onVisibilityChanged(true));
        parent.addListener(SWT.Hide, event -> onVisibilityChanged(false));
    }

    @Override
    protected Button addButtons(@NotNull ButtonBar bar, @NotNull ButtonArgs args) {
        addActions(bar);
        return null;
    }

    /** Adds the buttons of the page; the primary and the cancel button by default. */
    protected void addActions(@NotNull ButtonBar buttonBar) {
        buttonBar.add(primaryAction, ButtonType.AFFIRMATION);
        buttonBar.add(new ButtonAction(this, Translations.cancelLabel(), CANCEL), ButtonType.CANCEL);
    }

    @Override
    protected void onOk() {
        updateSelection();
    }

    /** Takes the selection and closes the dialog. */
    protected void updateSelection() {
        super.onOk();
    }
}
