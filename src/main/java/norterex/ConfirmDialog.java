/*
 * Builds a two-button confirmation dialog on AbstractDialog and reports which button closed it,
 * either as the open() code or to a BackgroundTask or IntConsumer. The static show methods add a
 * "Don't ask again" check box and go through showUnlessSuppressed. That method reads a boolean
 * under the settings key, skips the dialog when it is set, and stores it when the user confirms
 * with the box ticked. The box state is copied in close before the controls go away, so isChecked
 * is only meaningful after the dialog has closed.
 */
package norterex;

import java.util.function.IntConsumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks the user to confirm an operation. The dialog closes with {@link #CONFIRM} for the confirm button and
 * {@link AbstractDialog#CANCEL} otherwise; an optional check box (e.g. "Don't ask again") can be added.
 */
public class ConfirmDialog extends AbstractDialog {
    /**
     * Close code the confirm button's action is built with; showUnlessSuppressed compares open()'s
     * result against it.
     */
    public static final int CONFIRM = 2;

    @NotNull
    private final Command confirmAction;
    @NotNull
    private final String cancelLabel;
    /**
     * Not final because setDestructive can turn it off after construction; it must be set before
     * the buttons are created.
     */
    private boolean confirmIsDefault;
    @Nullable
    private String checkBoxLabel;
    /**
     * The initial check box state before opening, then the state read back in onClose.
     */
    private boolean checked;
    @Nullable
    private Button checkBox;
    @Nullable
    private Control focusControl;

    public ConfirmDialog(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                         @NotNull String confirmLabel, boolean confirmIsDefault, @NotNull UiContext uiContext) {
        this(CommandStatus.QUESTION, key, title, message, details, confirmLabel, Translations.cancelLabel(), confirmIsDefault, uiContext);
    }

    // status: the CommandStatus whose icon is shown, any other value shows the question icon
    public ConfirmDialog(@Nullable Object status, @NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                         @NotNull String confirmLabel, @NotNull String cancelLabel, boolean confirmIsDefault, @NotNull UiContext uiContext) {
        super(status instanceof CommandStatus commandStatus ? commandStatus : CommandStatus.QUESTION, key, title, message, details, uiContext);
        this.confirmAction = new ButtonAction(this, confirmLabel, CONFIRM);
        this.cancelLabel = cancelLabel;
        this.confirmIsDefault = confirmIsDefault;
    }

    /**
     * Runs onConfirm after the user confirmed, or right away if he has chosen before not to be asked again
     * (stored in settings, a {@link Preferences}, under key).
     */
    public static void show(@NotNull String key, @Nullable Object title, @NotNull String message, @Nullable String details, @NotNull String confirmLabel,
                            @Nullable Object settings, @NotNull String settingsKey, @Nullable Object ui, @NotNull Runnable onConfirm) {
        showUnlessSuppressed(settingsKey, settings, () -> {
            // A title that is not a String, null included, becomes an empty title; the confirm
            // button is the default here.
            final ConfirmDialog dialog = new ConfirmDialog(key, title instanceof String text ? text : "", message, details, confirmLabel, true, uiContextOf(ui));
            dialog.addCheckBox("Don't ask again", false);
            return dialog;
        }, onConfirm);
    }

    public static void show(@NotNull String key, @Nullable Object title, @NotNull String message, @Nullable String details, @NotNull String confirmLabel,
                            @Nullable Object settings, @Nullable Object ui, @NotNull Runnable onConfirm) {
        // Without a separate settings key, the dialog key doubles as the preference key.
        show(key, title, message, details, confirmLabel, settings, key, ui, onConfirm);
    }

    public static void showOptional(@NotNull String key, @Nullable Object title, @NotNull String message, @Nullable String details, @NotNull String confirmLabel,
                                    @Nullable Object settings, @NotNull String settingsKey, @Nullable Object ui, @NotNull Runnable onConfirm) {
        // Same call as show; confirm and ask below do likewise under other names.
        show(key, title, message, details, confirmLabel, settings, settingsKey, ui, onConfirm);
    }

    public static void confirm(@NotNull String key, @Nullable Object title, @NotNull String message, @Nullable String details, @NotNull String confirmLabel,
                               @Nullable Object settings, @NotNull String settingsKey, @Nullable Object ui, @NotNull Runnable onConfirm) {
        show(key, title, message, details, confirmLabel, settings, settingsKey, ui, onConfirm);
    }

    public static void ask(@NotNull String key, @Nullable Object title, @NotNull String message, @Nullable String details, @NotNull String confirmLabel,
                           @Nullable Object settings, @Nullable Object ui, @NotNull Runnable onConfirm) {
        show(key, title, message, details, confirmLabel, settings, key, ui, onConfirm);
    }

    public static void showUnlessSuppressed(@NotNull String settingsKey, @Nullable Object settings, @NotNull Supplier<ConfirmDialog> dialogFactory,
                                            @NotNull Runnable onConfirm) {
        // Only a Preferences or a ConfirmationSettings yields preferences; any other settings
        // object, or null, means the dialog always shows and nothing is remembered.
        final Preferences preferences = settings instanceof Preferences p ? p
                : settings instanceof ConfirmationSettings c ? c.getPreferences() : null;
        // A stored true means the box was ticked on an earlier confirm: onConfirm runs at once and
        // no dialog is built.
        if (preferences != null && preferences.getBoolean(settingsKey, false)) {
            onConfirm.run();
            return;
        }
        final ConfirmDialog dialog = dialogFactory.get();
        // Cancel, closing the window or any other code ends here, and a ticked box is then not
        // stored.
        if (dialog.open() != CONFIRM) {
            return;
        }
        // isChecked holds the final box state here because close copied it before the controls
        // were disposed.
        if (preferences != null && dialog.isChecked()) {
            preferences.setBoolean(settingsKey, true);
        }
        onConfirm.run();
    }

    @NotNull
    private static UiContext uiContextOf(@Nullable Object ui) {
        if (ui instanceof UiContext context) {
            return context;
        }
        // Anything other than a UiContext or a Shell gives a context whose shell is null.
        final Shell shell = ui instanceof Shell s ? s : null;
        return () -> shell;
    }

    // ---- configuration

    public void addCheckBox(@NotNull String label, boolean checked) {
        // Only records label and state; the button itself is made in createContents, so this must
        // be called before the dialog opens.
        this.checkBoxLabel = label;
        this.checked = checked;
    }

    public void addCheckbox(@NotNull String label, boolean checked) {
        addCheckBox(label, checked);
    }

    // the state of the check box when the dialog was closed
    public boolean isChecked() {
        return checked;
    }

    // for operations that may lose data: the confirm button is not the default
    public void setDestructive() {
        confirmIsDefault = false;
    }

    public void setDangerous() {
        setDestructive();
    }

    public void setFocusControl(@Nullable Control control) {
        this.focusControl = control;
    }

    @NotNull
    public Command getConfirmButton() {
        return confirmAction;
    }

    // ---- showing: the task gets the code of the button that closed the dialog

    public void show(@NotNull BackgroundTask task) {
        task.handleOption(open());
    }

    public void show(@NotNull IntConsumer listener) {
        listener.accept(open());
    }

    /**
     * Each of the following methods only calls show(task), so the dialog opens right away instead
     * of being registered for later.
     */
    public void open(@NotNull BackgroundTask task) {
        show(task);
    }

    public void onConfirm(@NotNull BackgroundTask task) {
        show(task);
    }

    public void setTask(@NotNull BackgroundTask task) {
        show(task);
    }

    public void setCallback(@NotNull BackgroundTask task) {
        show(task);
    }

    public void setChoiceListener(@NotNull BackgroundTask task) {
        show(task);
    }

    public void addOptionHandler(@NotNull BackgroundTask task) {
        show(task);
    }

    public void confirmAndRun(@NotNull BackgroundTask task) {
        show(task);
    }

    public void runIfConfirmed(@NotNull BackgroundTask task) {
        show(task);
    }

    public void run(@NotNull BackgroundTask task) {
        show(task);
    }

    // ---- content

    @Override
    protected Control createContents(@NotNull Composite parent, int columns, @NotNull ButtonArgs args) {
        // Without a check box label the message area is the whole content, with no wrapping
        // composite.
        if (checkBoxLabel == null) {
            return createControl(parent, columns, args);
        }
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        // Zero margins, so the wrapper adds no space around the message area and the check box.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        // The message area takes all spare room, leaving the check box on its own row below it.
        createControl(composite, columns, args).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        checkBox = new Button(composite, SWT.CHECK);
        checkBox.setText(checkBoxLabel);
        checkBox.setSelection(checked);
        return composite;
    }

    // the message area; subclasses add their controls around it
    protected Control createControl(@NotNull Composite parent, int columns, @NotNull ButtonArgs args) {
        return createControl(parent);
    }

    @Override
    protected Button createButtons(@NotNull ButtonBar bar, @NotNull ButtonArgs args) {
        final Button cancel = addButton(cancelLabel, CANCEL, ButtonType.CANCEL, bar, args);
        // Both buttons always exist. When confirm is not the default it gets the dangerous
        // affirmation type, and cancel becomes the OK button and is returned instead.
        final Button confirm = addCommandButton(confirmAction, confirmIsDefault ? ButtonType.AFFIRMATION : ButtonType.AFFIRMATION_DANGEROUS, bar, args);
        setOkButton(confirmIsDefault ? confirm : cancel);
        return confirmIsDefault ? confirm : cancel;
    }

    @Override
    protected void focusOrDefault() {
        // A control set by setFocusControl wins unless it has been disposed; otherwise the base
        // class picks the focus.
        if (focusControl != null && !focusControl.isDisposed()) {
            focusControl.setFocus();
        } else {
            super.focusOrDefault();
        }
    }

    @Override
    protected void onButtonPressed(int code) {
        // Routed through buttonPressed, so subclasses can override that hook and still reach the
        // base handling through super.buttonPressed.
        buttonPressed(code);
    }

    protected void buttonPressed(int code) {
        super.onButtonPressed(code);
    }

    @Override
    public void close(int code) {
        // The order matters: onClose reads the check box and disposeResources frees extras before
        // super.close ends the dialog.
        onClose(code);
        disposeResources();
        super.close(code);
    }

    // called before the dialog's controls are disposed
    protected void onClose(int state) {
        // The null and disposed checks let close run when the contents were never built or are
        // already gone; checked then keeps its earlier value.
        if (checkBox != null && !checkBox.isDisposed()) {
            checked = checkBox.getSelection();
        }
    }

    // releases what subclasses have allocated beyond the controls
    protected void disposeResources() {
    }
}
