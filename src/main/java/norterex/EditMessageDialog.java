/*
 * A modal, resizable dialog around a message editor. The editor's control is created and filled
 * from the optional supplier when the dialog builds its contents. saveSettings copies the edited
 * text into message, which is where getMessage reads it from. An AI panel, if one is set, adds its
 * controls when the button bar is built and works on the editor through the host methods.
 */
package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the user edit the message of a commit; the message is read when the user confirms.
 */
public final class EditMessageDialog extends BaseDialog implements CommitDialogHost {
    private final MessageEditor editor;
    @Nullable
    private final Supplier text;
    @Nullable
    private CommitPanelHost aiPanel;
    /**
     * Stays empty until saveSettings runs, so getMessage returns "" before then.
     */
    private String message = "";

    public EditMessageDialog(@NotNull String title, @NotNull MessageEditor editor, @Nullable Supplier text, @NotNull DialogServices services,
                             @NotNull UiContext uiContext) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL, "sgHistoryEditMessage", title, null, uiContext);
        this.editor = editor;
        this.text = text;
    }

    public EditMessageDialog(@NotNull String title, @NotNull MessageEditor editor, @Nullable Supplier text, @NotNull UiContext uiContext) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL, "sgHistoryEditMessage", title, null, uiContext);
        this.editor = editor;
        this.text = text;
    }

    public void run(@NotNull BackgroundTask onConfirm) {
        // The given task is passed to the base dialog's open.
        open(onConfirm);
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    /** The AI commit message panel whose buttons the dialog shows beside its own. */
    public void setAiPanel(@Nullable CommitPanelHost aiPanel) {
        this.aiPanel = aiPanel;
    }

    @NotNull
    @Override
    public Shell getShell() {
        return editor.getControl().getShell();
    }

    @NotNull
    @Override
    public EditorText getEditor() {
        return editor.getEditorText();
    }

    @Override
    public void setEditor(@NotNull EditorText message) {
        // Only the text of the given EditorText is copied into the editor.
        editor.setMessage(message.getText());
    }

    @Override
    protected void buttonPressed(@NotNull ButtonBar bar) {
        if (aiPanel != null) {
            // The AI panel adds its parts first, and the dialog's own buttons are added after it.
            aiPanel.createPanel(this, bar, editor.getControl().getParent());
        }
        super.buttonPressed(bar);
    }

    @NotNull
    @Override
    protected Control createContents(@NotNull Composite parent) {
        final Control control = editor.createControl(parent);
        final int scale = GcState.getScale(parent);
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The hints scale with the display; at scale 2, for example, the editor asks for 1000 by
        // 400.
        data.widthHint = 500 * scale;
        data.heightHint = 200 * scale;
        control.setLayoutData(data);
        // A null supplier or a null value leaves the editor's initial text unchanged; any other
        // value is turned into a string.
        if (text != null && text.get() != null) {
            editor.setMessage(String.valueOf(text.get()));
        }
        return control;
    }

    @Override
    protected void focusOrDefault() {
        editor.focus();
    }

    @Override
    protected void saveSettings() {
        message = editor.getMessage();
    }
}
