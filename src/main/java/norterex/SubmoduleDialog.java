package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog with a title, a message, a content built by the subclass and OK and Cancel buttons; the subclass takes over
 * the hook for its content, its buttons and the work of the OK button that fits it.
 * Until the dialog is open, its shell and OK button are stand-ins whose text and state go to the real ones.
 */
public abstract class SubmoduleDialog extends BaseDialog {
    /** Checks the input whenever an editor of the content changes. */
    protected final EditorListener listener = editor -> validateInput();
    /**
     * Both names refer to the same listener as listener.
     */
    protected final EditorListener inputListener = listener;
    protected final EditorListener changeListener = listener;
    /** The controls in the order the Tab key visits them. */
    protected final List<Control> tabOrder = new ArrayList<>();
    /** Buttons that get the same width. */
    protected final List<Button> buttons = new ArrayList<>();

    @Nullable
    private Shell shell;
    @Nullable
    private Shell pendingShell;
    @Nullable
    private Button okButton;
    @Nullable
    private Button pendingOkButton;
    @Nullable
    private String settingsKey;
    @Nullable
    private SettingsStore boundsStore;
    private int defaultWidth = SWT.DEFAULT;

    protected SubmoduleDialog(int style, @NotNull String key, @NotNull String title, @Nullable String message,
                              @NotNull UiContext uiContext) {
        super(style, key, title, message, uiContext);
    }

    protected SubmoduleDialog(int style, @NotNull String key, @NotNull String title, @Nullable String message,
                              @Nullable Image icon, @NotNull UiContext uiContext) {
        super(style, key, title, message, icon, uiContext);
    }

    @NotNull
    public UiContext getUi() {
        return getUiContext();
    }

    @NotNull
    public UiContext getContext() {
        return getUiContext();
    }

    /** Where editors register to have their input checked before the dialog closes with OK. */
    @NotNull
    protected EditorRegistry getEditorChecker() {
        return getEditorRegistry();
    }

    public void setCaption(@NotNull String caption) {
        setTitle(caption);
    }

    public void setSettingsKey(@NotNull String settingsKey) {
        this.settingsKey = settingsKey;
    }

    /** The name of the action the dialog performs, shown as the tooltip of its OK button. */
    public void setActionInfo(@NotNull String action) {
        getOkAction().setDescription(action);
    }

    @NotNull
    public Command getOkCommand() {
        return getOkAction();
    }

    @NotNull
    public Command getCancelCommand() {
        return cancelAction();
    }

    /** Shows the dialog; the task runs when it was confirmed. */
    public void showAndRun(@NotNull BackgroundTask task) {
        open(task);
    }

    /** Gives the dialog the default width and remembers its size in the store under the key. */
    protected void initDialogState(@NotNull String key, int width, @NotNull DialogStateStore store) {
        settingsKey = key;
        defaultWidth = width;
        boundsStore = store.getStore();
    }

    protected void initSize(@NotNull String key, int width, @NotNull DialogStateStore store) {
        initDialogState(key, width, store);
    }

    /** Gives the dialog the default width and remembers its width in the store under the key. */
    protected void restoreSize(@NotNull String key, int width, @NotNull SettingsStore store) {
        settingsKey = key;
        defaultWidth = width;
        boundsStore = store;
    }

    protected void restoreBounds(@Nullable String key, int width, @Nullable Object anchor) {
        if (key != null) {
            settingsKey = key;
        }
        defaultWidth = width;
    }

    /** The shell of the dialog; before the dialog is open a hidden stand-in whose title the dialog takes. */
    @NotNull
    public Shell getShell() {
        if (shell != null) {
            return shell;
        }
        if (pendingShell == null) {
            pendingShell = new Shell(Display.getDefault());
        }
        return pendingShell;
    }

    /** The OK button; before the dialog is open a stand-in whose text and state the OK action takes. */
    @NotNull
    public Button getOkButton() {
        if (okButton != null) {
            return okButton;
        }
        if (pendingOkButton == null) {
            pendingOkButton = new Button(getShell(), SWT.PUSH);
            final String label = getOkAction().getLabel();
            // Button.setText rejects null, so a missing label becomes empty.
            pendingOkButton.setText(label != null ? label : "");
        }
        return pendingOkButton;
    }

    @Override
    protected void setOkButton(@Nullable Button okButton) {
        super.setOkButton(okButton);
        this.okButton = okButton;
        // The text goes to the action's label and the enabled state to the real button, so changes
        // made before opening are kept.
        if (okButton != null && pendingOkButton != null) {
            getOkAction().setLabel(pendingOkButton.getText());
            // the dialog enables the button itself from then on, so the action stays enabled and only the button is off
            okButton.setEnabled(pendingOkButton.getEnabled());
        }
    }

    protected void setDefaultButton(@Nullable Button button) {
        // Ignored until the dialog is open, since there is no real shell yet.
        if (shell != null && !shell.isDisposed()) {
            shell.setDefaultButton(button);
        }
    }

    @Override
    protected void createDialogArea(@NotNull Shell parent) {
        shell = parent;
        if (pendingShell != null && !pendingShell.getText().isEmpty()) {
            parent.setText(pendingShell.getText());
        }
        parent.addListener(SWT.Dispose, event -> disposePendingShell());
        super.createDialogArea(parent);
    }

    @Override
    protected void activate(int activationReason) {
        // Tab order and button widths are set before the size is computed, so the computed size
        // includes the equalized buttons.
        super.activate(activationReason);
        applyTabOrder();
        equalizeButtons();
        // The size is only adjusted when a default width was given. The height is always the
        // computed one.
        if (shell != null && defaultWidth != SWT.DEFAULT) {
            final int savedWidth = boundsStore != null && settingsKey != null ? boundsStore.getInt(settingsKey + ".width", SWT.DEFAULT) : SWT.DEFAULT;
            // The stored width is the outer width written by close(); the trim is removed to get
            // the width of the content. For example, 600 stored with a trim of 16 computes the
            // size at 584.
            final int width = savedWidth != SWT.DEFAULT ? savedWidth - shell.computeTrim(0, 0, 0, 0).width : defaultWidth;
            final Point size = shell.computeSize(width, SWT.DEFAULT);
            shell.setSize(size);
        }
    }

    private void applyTabOrder() {
        // setTabList accepts only children of the composite, so controls are grouped by parent.
        // The LinkedHashMap keeps each group in tabOrder order, and disposed controls are skipped.
        final Map<Composite, List<Control>> byParent = new LinkedHashMap<>();
        for (Control control : tabOrder) {
            if (!control.isDisposed()) {
                byParent.computeIfAbsent(control.getParent(), parent -> new ArrayList<>()).add(control);
            }
        }
        byParent.forEach((parent, controls) -> parent.setTabList(controls.toArray(new Control[0])));
    }

    private void equalizeButtons() {
        // Uses the widest preferred width. Only buttons with GridData get the hint, and only the
        // first button's parent is laid out again.
        int width = 0;
        for (Button button : buttons) {
            width = Math.max(width, button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        }
        for (Button button : buttons) {
            if (button.getLayoutData() instanceof org.eclipse.swt.layout.GridData data) {
                data.widthHint = width;
            }
        }
        if (!buttons.isEmpty()) {
            buttons.getFirst().getParent().layout(true);
        }
    }

    /** Shows the error of the input, if any. */
    protected void validateInput() {
        showValidationError();
    }

    @NotNull
    @Override
    protected Control createContents(@NotNull Composite parent) {
        // Routed through createDialogArea so a subclass can replace the content below the message
        // by overriding that method.
        return createDialogArea(parent);
    }

    /** The content below the message; by default the message itself. */
    @NotNull
    protected Control createDialogArea(@NotNull Composite parent) {
        return super.createContents(parent);
    }

    @Override
    protected void buttonPressed(@NotNull ButtonBar bar) {
        // The base hook adds the buttons; overriding configure without calling super replaces OK
        // and Cancel.
        addButtons(bar);
    }

    protected void addButtons(@NotNull ButtonBar bar) {
        configure(bar);
    }

    /** Adds the buttons; by default OK and Cancel. */
    protected void configure(@NotNull ButtonBar bar) {
        super.buttonPressed(bar);
    }

    @Override
    protected void runAsk() {
        // Routed to okPressed. An override that does not call super skips the default
        // apply-and-close.
        okPressed();
    }

    /** The work of the OK button: by default the changes are applied and the dialog closes. */
    protected void okPressed() {
        super.runAsk();
    }

    @Override
    protected void saveSettings() {
        // Does nothing unless a subclass overrides applyChanges.
        applyChanges();
    }

    protected void applyChanges() {
    }

    @Override
    public void close(int code) {
        // Runs first so the hook still sees the controls before the width is saved and the dialog
        // closes.
        onClose();
        if (shell != null && !shell.isDisposed() && boundsStore != null && settingsKey != null) {
            // Stored under key + ".width", the same key activate reads.
            boundsStore.setInt(settingsKey + ".width", shell.getSize().x);
        }
        disposePendingShell();
        super.close(code);
    }

    private void disposePendingShell() {
        if (pendingShell != null) {
            pendingShell.dispose();
            pendingShell = null;
        }
    }

    /** Called when the dialog closes, while its controls still exist. */
    protected void onClose() {
    }
}
