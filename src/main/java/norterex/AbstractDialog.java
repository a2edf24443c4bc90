package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A modal dialog with a message, a content area that subclasses fill and a row of buttons.
 * {@link #open()} returns the code of the button that closed it, {@link #CANCEL} when closed otherwise.
 */
public abstract class AbstractDialog implements ModalDialog {
    /**
     * Aliases of CommandStatus constants; several names share one value, e.g. WARNING and
     * STATUS_WARNING, and DEFAULT is INFORMATION.
     */
    public static final CommandStatus SUCCEEDED = CommandStatus.SUCCEEDED;
    public static final CommandStatus FAILED = CommandStatus.FAILED;
    public static final CommandStatus WARNING = CommandStatus.WARNING;
    public static final CommandStatus QUESTION = CommandStatus.QUESTION;
    public static final CommandStatus STATUS_WARNING = CommandStatus.WARNING;
    public static final CommandStatus STATUS_QUESTION = CommandStatus.QUESTION;
    public static final CommandStatus ICON_QUESTION = CommandStatus.QUESTION;
    public static final CommandStatus ICON_INFORMATION = CommandStatus.INFORMATION;
    public static final CommandStatus STYLE_CONFIRM = CommandStatus.QUESTION;
    public static final CommandStatus DEFAULT = CommandStatus.INFORMATION;

    public static final int OK = 0;
    /**
     * Also the code when the window is closed other than by a button, because open() resets
     * returnCode to it.
     */
    public static final int CANCEL = -1;
    private static final int DEFAULT_STYLE = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL;

    /**
     * False until initDefaults() runs, which puts OK before Cancel; it must run before any dialog
     * builds its buttons.
     */
    private static boolean cancelFirst;

    private final int style;
    @Nullable
    private final CommandStatus status;
    @NotNull
    private final String key;
    @NotNull
    private final UiContext uiContext;
    @NotNull
    private String title;
    @Nullable
    private final String message;
    @Nullable
    private final String detail;
    @NotNull
    protected final ButtonArgs buttonArgs = ButtonArgs.create();
    private final Command okAction = new ButtonAction(this, Translations.translate("OK"), OK);
    private final Command cancelAction = new ButtonAction(this, Translations.cancelLabel(), CANCEL);
    /** The action a double click or Enter in a list of the content runs: OK. */
    protected final Command defaultAction = okAction;
    @Nullable
    private Shell shell;
    @Nullable
    private Button okButton;
    @Nullable
    private Label footer;
    @Nullable
    private String errorMessage;
    // whether the error shown came from the checked editors, so that a new OK checks them again
    private boolean editorError;
    @Nullable
    private String infoMessage;
    /**
     * Insertion order sets the order editors are checked in and which failing one gets focus;
     * registering an editor again replaces its validator.
     */
    private final Map<Editor, EditorValidator> checkedEditors = new LinkedHashMap<>();
    private final EditorRegistry editorRegistry = new EditorRegistry();
    /** Enables the tracked buttons while the bound fields hold input. */
    protected final InputEnabler enabler = new InputEnabler();
    /** Checks the input whenever an editor of the content changes. */
    protected final EditorListener changeListener = editor -> showValidationError();
    @Nullable
    private String helpKey;
    private int minimumWidth;
    private int returnCode = CANCEL;
    @NotNull
    private Gravity gravity = Gravity.DEFAULT;
    @Nullable
    private DialogOptions options;

    /** Sets the platform's button order: the cancel button comes first except on Windows. */
    public static void initDefaults() {
        // Call once before dialogs are built.
        cancelFirst = !OsUtil.isWindows();
    }

    protected AbstractDialog(int style, @NotNull String key, @NotNull UiContext uiContext) {
        this(style, null, key, "", null, null, uiContext);
    }

    protected AbstractDialog(int style, @NotNull String key, @NotNull String title, @Nullable String message, @NotNull UiContext uiContext) {
        this(style, null, key, title, message, null, uiContext);
    }

    protected AbstractDialog(@NotNull CommandStatus status, @NotNull String key, @NotNull String title, @Nullable String message,
                             @Nullable String detail, @NotNull UiContext uiContext) {
        this(DEFAULT_STYLE, status, key, title, message, detail, uiContext);
    }

    protected AbstractDialog(int style, @Nullable CommandStatus status, @NotNull String key, @NotNull String title,
                             @Nullable String message, @Nullable String detail, @NotNull UiContext uiContext) {
        this.style = style;
        this.status = status;
        this.key = key;
        this.title = title;
        this.message = message;
        this.detail = detail;
        this.uiContext = uiContext;
    }

    /** Shows the dialog, then hands the code it was closed with to the task, which runs when it was confirmed. */
    public void open(@NotNull BackgroundTask onClose) {
        onClose.handleOption(open());
    }

    /** Hands the code the dialog was last closed with to the task, which runs when it was confirmed. */
    public void setOnConfirm(@NotNull BackgroundTask onClose) {
        // Does not show the dialog; before the first open() the code is CANCEL.
        onClose.handleOption(returnCode);
    }

    /** Shows the dialog; the task runs when it was confirmed. */
    public void setOkTask(@NotNull BackgroundTask onOk) {
        open(onOk);
    }

    /** Shows the dialog, then hands the code it was closed with to the handler. */
    public void open(@NotNull ResultHandler onClose) {
        onClose.handleResult(open());
    }

    /** Shows the dialog, then hands the code it was closed with to the task. */
    public void show(@NotNull BackgroundTask onClose) {
        open(onClose);
    }

    /** Shows the dialog, then hands the code it was closed with to the runner. */
    public void show(@NotNull UiRunner onClose) {
        onClose.handleOption(open());
    }

    /** Shows the dialog placed as the gravity says and waits until it is closed. */
    public int open(@NotNull Gravity gravity) {
        this.gravity = gravity;
        return open();
    }

    public int show(@NotNull Gravity gravity) {
        return open(gravity);
    }

    /** Shows the dialog and waits until it is closed. */
    public int open() {
        // SWT widgets must be created on the display's thread, so open() must be called there.
        final Display display = Display.getDefault();
        final Shell active = display.getActiveShell();
        // right after another dialog closed no shell is active yet: the dialog belongs to its context's window
        final Shell context = active != null ? active : uiContext.getShell();
        // A disposed context is not used as parent; the dialog then becomes a top-level shell of
        // the display.
        final Shell parent = context != null && !context.isDisposed() ? context : null;
        final Shell dialogShell = parent != null ? new Shell(parent, style) : new Shell(display, style);
        shell = dialogShell;
        // Reset on each open so a reused dialog does not return the code of its last close.
        returnCode = CANCEL;
        dialogShell.setText(title);
        dialogShell.setData("dialogKey", key);
        dialogShell.setData("helpKey", helpKey);
        if (minimumWidth > 0) {
            // A minimum height of 0 limits only the width.
            dialogShell.setMinimumSize(minimumWidth, 0);
        }
        if (options != null && !options.isClosing()) {
            // With a non-closing option the close box is vetoed, so only close() ends the loop
            // below.
            dialogShell.addListener(SWT.Close, event -> event.doit = false);
        }
        dialogShell.setLayout(new GridLayout(1, false));
        createDialogArea(dialogShell);
        // Applied before pack() so the button settings count in the computed size.
        buttonArgs.apply();
        dialogShell.pack();
        // the layout hides buttons of no size for a moment, which makes GTK drop the default button: set it again
        dialogShell.setDefaultButton(dialogShell.getDefaultButton());
        // CENTER always centres; DEFAULT centres only over a parent; other gravities keep the
        // position SWT chooses.
        if (gravity == Gravity.CENTER || gravity == Gravity.DEFAULT && parent != null) {
            center(dialogShell, parent);
        }
        // The hook runs with reason 0 before the shell is shown.
        activate(0);
        focusOrDefault();
        dialogShell.open();
        // A nested event loop: open() returns only after the shell is disposed, with the code
        // close() stored.
        while (!dialogShell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        shell = null;
        return returnCode;
    }

    static void center(@NotNull Shell dialogShell, @Nullable Shell parent) {
        final Rectangle area = parent != null ? parent.getBounds() : dialogShell.getDisplay().getPrimaryMonitor().getClientArea();
        final Point size = dialogShell.getSize();
        // E.g. a parent at x 100 and 800 wide and a dialog 400 wide give x = 100 + 200 = 300; a
        // dialog larger than the area gets a smaller coordinate than the area's.
        dialogShell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
    }

    /** Sets how the dialog's window behaves, e.g. whether its close box closes it; the action is its default one. */
    public void setOptions(@NotNull DialogOptions options, @NotNull DialogAction defaultAction) {
        // Read only by the next open(), when the shell is built.
        this.options = options;
    }

    public void close(int code) {
        // Stored before disposing so that open() returns it; when the dialog is not shown only the
        // code is kept.
        returnCode = code;
        if (shell != null && !shell.isDisposed()) {
            shell.dispose();
        }
    }

    // ---- content: subclasses override the hook that fits them ----

    protected void createDialogArea(@NotNull Shell parent) {
        final Control content = createDialogArea(parent, 1, buttonArgs);
        // Fills the dialog unless the subclass has set its own layout data.
        if (content.getLayoutData() == null) {
            content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }
        // The grid stacks content, footer and buttons in this order.
        footer = new Label(parent, SWT.WRAP);
        footer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Shows a message set before the dialog was opened.
        showFooterMessage();
        final ButtonBar bar = new ButtonBar(parent);
        createButtons(bar);
        bar.build().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    protected Control createDialogArea(@NotNull Composite parent, int columns, @NotNull ButtonArgs args) {
        return createContents(parent, columns, args);
    }

    protected Control createContents(@NotNull Composite parent, int columns, @NotNull ButtonArgs args) {
        return createContent(parent);
    }

    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        return createControl(parent);
    }

    /** The message area: the icon of the status, the message and the detail below it. */
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        final Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(new GridLayout(2, false));
        final Label icon = new Label(area, SWT.NONE);
        icon.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 2));
        if (status != null) {
            icon.setImage(parent.getDisplay().getSystemImage(iconOf(status)));
        }
        // Message and detail wrap at about 70 average characters.
        final int width = 70 * GcState.getAverageCharWidth(area);
        if (message != null) {
            LabelFactory.createWrappingLabel(message, null, width, area);
        }
        if (detail != null) {
            LabelFactory.createWrappingLabel(detail, null, width, area);
        }
        return area;
    }

    private static int iconOf(@NotNull CommandStatus status) {
        // No default branch: a new CommandStatus constant makes this switch fail to compile until
        // it is mapped.
        return switch (status) {
            case FAILED -> SWT.ICON_ERROR;
            case WARNING -> SWT.ICON_WARNING;
            case QUESTION -> SWT.ICON_QUESTION;
            case SUCCEEDED, INFORMATION -> SWT.ICON_INFORMATION;
        };
    }

    // ---- buttons ----

    protected void createButtons(@NotNull ButtonBar bar) {
        final Button defaultButton = createButtons(bar, buttonArgs);
        // An override that returns null leaves the shell without a default button.
        if (defaultButton != null) {
            defaultButton.getShell().setDefaultButton(defaultButton);
        }
    }

    protected Button createButtons(@NotNull ButtonBar bar, @NotNull ButtonArgs args) {
        return addButtons(bar, args);
    }

    /** By default an OK and a Cancel button. */
    protected Button addButtons(@NotNull ButtonBar bar, @NotNull ButtonArgs args) {
        if (cancelFirst) {
            addCommandButton(cancelAction, ButtonType.CANCEL, bar, args);
        }
        final Button ok = addCommandButton(okAction, ButtonType.AFFIRMATION, bar, args);
        if (!cancelFirst) {
            addCommandButton(cancelAction, ButtonType.CANCEL, bar, args);
        }
        // focusOrDefault() gives this button the focus when the dialog opens.
        setOkButton(ok);
        return ok;
    }

    @NotNull
    protected Button addCommandButton(@NotNull Command command, @NotNull ButtonType type, @NotNull ButtonBar bar, @Nullable ButtonArgs args) {
        final Button button = bar.addButton(command, type);
        if (args != null) {
            args.register(button);
        }
        return button;
    }

    /** Adds a button which closes the dialog with the code, see {@link #onButtonPressed(int)}. */
    @NotNull
    protected Button addButton(@NotNull String label, int code, @NotNull ButtonType type, @NotNull ButtonBar bar, @Nullable ButtonArgs args) {
        return addCommandButton(new ButtonAction(this, label, code), type, bar, args);
    }

    @NotNull
    protected Button addButton(@NotNull Command command, @NotNull ButtonType type, @NotNull ButtonBar bar, @Nullable ButtonArgs args) {
        return addCommandButton(command, type, bar, args);
    }

    @NotNull
    protected Button createButton(@NotNull String label, int code, @NotNull ButtonType type, @NotNull ButtonBar bar, @Nullable ButtonArgs args) {
        return addButton(label, code, type, bar, args);
    }

    protected void onButtonPressed(int code) {
        // Only OK goes through validation; every other code closes at once.
        if (code == OK) {
            onOk();
        } else {
            close(code);
        }
    }

    /** Closes the dialog with OK unless the input is invalid, see {@link #showValidationError()}. */
    protected void onOk() {
        if (!isInputValid()) {
            return;
        }
        // Settings are saved only for valid input and before the dialog closes.
        saveSettings();
        close(OK);
    }

    /** Checks the input and the registered editors; the first problem is shown. */
    protected boolean isInputValid() {
        // Only an error from the editors is cleared; showValidationError() is responsible for its
        // own.
        if (editorError) {
            editorError = false;
            setErrorMessage(null);
        }
        showValidationError();
        // Short-circuits: the editors are checked only when the subclass's check found no error.
        return errorMessage == null && checkEditors();
    }

    /** The page on which editors register to have their input checked before the dialog closes with OK. */
    @NotNull
    protected PreferencePage getPreferencePage() {
        return checkedEditors::put;
    }

    /** Where editors register to have their input checked before the dialog closes with OK. */
    @NotNull
    protected EditorRegistry getEditorRegistry() {
        return editorRegistry;
    }

    private boolean checkEditors() {
        // Stops at the first failing editor and focuses it; the registry is checked only after
        // every editor passed.
        for (Map.Entry<Editor, EditorValidator> entry : checkedEditors.entrySet()) {
            try {
                entry.getValue().checkEditor(entry.getKey());
            } catch (ValidationException e) {
                setErrorMessage(e.getMessage());
                editorError = true;
                entry.getKey().setFocus();
                return false;
            }
        }
        try {
            editorRegistry.check();
        } catch (ValidationException e) {
            setErrorMessage(e.getMessage());
            editorError = true;
            return false;
        }
        return true;
    }

    // ---- hooks ----

    protected void saveSettings() {
    }

    protected void activate(int activationReason) {
    }

    /** Checks the input and shows the error, if any, by {@link #setErrorMessage(String)}. */
    protected void showValidationError() {
    }

    protected void focusOrDefault() {
        if (okButton != null && !okButton.isDisposed()) {
            okButton.setFocus();
        }
    }

    // ---- state ----

    @NotNull
    public Command getOkAction() {
        return okAction;
    }

    @NotNull
    public Command cancelAction() {
        return cancelAction;
    }

    protected void setOkButton(@Nullable Button okButton) {
        this.okButton = okButton;
    }

    /** For dialogs whose only button closes them: Enter presses it. */
    protected void setCancelButton(@NotNull Button cancelButton) {
        cancelButton.getShell().setDefaultButton(cancelButton);
    }

    public void setLabel(@NotNull String label) {
        okAction.setLabel(label);
    }

    /** The command of the button at the foot of the dialog that confirms it. */
    @NotNull
    public Command getFooter() {
        return okAction;
    }

    @NotNull
    protected EditorListener getUpdateListener() {
        return changeListener;
    }

    /** Names the help topic of the dialog and makes it at least the given width wide. */
    protected void setHelpContext(@NotNull String helpKey, int minimumWidth, @NotNull String settingsKey) {
        this.helpKey = helpKey;
        this.minimumWidth = minimumWidth;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    public void setTitle(@NotNull String title) {
        this.title = title;
        // A title set while the dialog is shown updates its window at once.
        if (shell != null && !shell.isDisposed()) {
            shell.setText(title);
        }
    }

    /** Shows the error below the content; OK closes the dialog only without one. */
    protected void setErrorMessage(@Nullable String errorMessage) {
        this.errorMessage = errorMessage;
        showFooterMessage();
    }

    /** Shows a hint below the content while there is no error; it does not keep OK from closing the dialog. */
    protected void setInfoMessage(@Nullable String infoMessage) {
        this.infoMessage = infoMessage;
        showFooterMessage();
    }

    private void showFooterMessage() {
        if (footer != null && !footer.isDisposed()) {
            // An error hides the info message; with neither the footer is emptied.
            final String text = errorMessage != null ? errorMessage : infoMessage;
            footer.setText(text != null ? text : "");
            // a message longer than a line makes the dialog taller, not cut off
            final Point size = footer.getShell().getSize();
            // The height only grows: a shorter message later leaves the dialog as tall as it was.
            footer.getShell().setSize(size.x, Math.max(size.y, footer.getShell().computeSize(size.x, SWT.DEFAULT).y));
        }
    }

    @NotNull
    public UiContext getUiContext() {
        return uiContext;
    }
}
