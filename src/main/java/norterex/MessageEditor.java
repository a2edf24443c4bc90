/*
 * Wraps an SWT StyledText holding a commit message and mirrors every edit into the message field,
 * so getMessage also works before the control exists or after it is gone. A caller creates the
 * editor, either with a parent composite or through create followed by createControl. It then
 * calls initialize to install the keys and the history menu, registers the actions and a
 * default-message supplier, and calls finish to show that default. Keys and edits are forwarded to
 * optional Runnable actions, and an action that is not set is skipped.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The multi-line editor of a commit message: Ctrl+Enter commits, Escape cancels, F5 refreshes; its context menu
 * offers earlier messages.
 */
public class MessageEditor {
    /**
     * Used only to build the EditorText, whose caret sits at the end of the first line.
     */
    private static final String LINE_DELIMITER = "\n";

    private final boolean readOnly;
    @Nullable
    private final Point minimumSize;
    /**
     * Shown in insertion order in the context menu; while the list is empty no menu opens.
     */
    private final List<Command> historyEntries = new ArrayList<>();
    /**
     * Null until createControl runs; the methods that read it check for null, or throw in the case
     * of getControl.
     */
    @Nullable
    private StyledText text;
    /**
     * The text that getMessage returns; each edit of the control and each setMessage call updates
     * it, so editors without a control also hold a message.
     */
    @NotNull
    private String message = "";
    @Nullable
    private Supplier<?> defaultMessage;
    @Nullable
    private Supplier<?> messageSource;
    @Nullable
    private Runnable commitAction;
    @Nullable
    private Runnable submitAction;
    @Nullable
    private Runnable cancelAction;
    @Nullable
    private Runnable refreshAction;

    /**
     * Creates the control right away, so initialize can be called next.
     */
    public MessageEditor(boolean readOnly, @NotNull Point minimumSize, @Nullable Object editorSettings, @Nullable UiContext dialogParent,
                         @NotNull Composite parent) {
        this.readOnly = readOnly;
        this.minimumSize = minimumSize;
        createControl(parent);
    }

    /**
     * Starts from the text of the given EditorText and creates no control.
     */
    public MessageEditor(@NotNull EditorText text, @Nullable Object dialog, @Nullable String title, @Nullable String description,
                         @Nullable String validationMessage, @Nullable Object store, @Nullable Shell shell) {
        this.readOnly = false;
        this.minimumSize = null;
        this.message = text.getText();
    }

    private MessageEditor() {
        this.readOnly = false;
        this.minimumSize = null;
    }

    /** An editor whose control is created later by {@link #createControl(Composite)}. */
    @NotNull
    public static MessageEditor create(@Nullable String message, @Nullable Object repository, @Nullable Object diffCache,
                                       @Nullable UiContext uiContext) {
        final MessageEditor editor = new MessageEditor();
        if (message != null) {
            editor.message = message;
        }
        return editor;
    }

    @NotNull
    public StyledText createControl(@NotNull Composite parent) {
        final StyledText control = new StyledText(parent, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        control.setEditable(!readOnly);
        control.setText(message);
        // The minimum size becomes GridData, which only takes effect when the parent uses a
        // GridLayout.
        if (minimumSize != null) {
            final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
            data.minimumWidth = minimumSize.x;
            data.minimumHeight = minimumSize.y;
            control.setLayoutData(data);
        }
        // Each edit copies the text back into message before the commit action runs, so that
        // action reads the current text through getMessage.
        control.addListener(SWT.Modify, event -> {
            message = control.getText();
            run(commitAction);
        });
        text = control;
        return control;
    }

    /** Installs the keys and the context menu. */
    public void initialize() {
        // getControl throws IllegalStateException before createControl, so initialize must come
        // after it.
        final StyledText control = getControl();
        control.addListener(SWT.KeyDown, event -> {
            // MOD1 is Ctrl, or Command on macOS, and both the main and the keypad Enter key count;
            // clearing doit keeps the key from inserting a line break.
            if ((event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) && (event.stateMask & SWT.MOD1) != 0) {
                event.doit = false;
                run(submitAction);
            } else if (event.keyCode == SWT.ESC) {
                run(cancelAction);
            } else if (event.keyCode == SWT.F5) {
                run(refreshAction);
            }
        });
        control.addListener(SWT.MenuDetect, event -> {
            if (historyEntries.isEmpty()) {
                return;
            }
            final Menu menu = new Menu(control);
            final MenuBuilder builder = new MenuBuilder(false, menu);
            for (Command entry : historyEntries) {
                builder.add(entry);
            }
            // Disposal on Hide is deferred with asyncExec so that a chosen item's selection is
            // still delivered; a new menu is built on each request, so it always lists the current
            // history.
            menu.addListener(SWT.Hide, e -> control.getDisplay().asyncExec(menu::dispose));
            menu.setLocation(event.x, event.y);
            menu.setVisible(true);
        });
    }

    /** Shows the default message once everything is set up. */
    public void finish() {
        // A missing supplier or a null result shows an empty message; any other value is shown
        // through its toString.
        final Object value = defaultMessage != null ? defaultMessage.get() : null;
        setMessage(value != null ? value.toString() : "");
    }

    /**
     * Only the supplier is kept, and finish reads it later.
     */
    public void setSource(@Nullable WorkingTree workingTree, @NotNull Supplier<?> defaultMessage) {
        this.defaultMessage = defaultMessage;
    }

    /** What the message is written for, e.g. the files to commit. */
    public void setMessageSupplier(@NotNull Supplier<?> messageSource) {
        this.messageSource = messageSource;
    }

    public void setCommitAction(@Nullable Runnable action) {
        this.commitAction = action;
    }

    public void setSubmitAction(@Nullable Runnable action) {
        this.submitAction = action;
    }

    public void setCancelAction(@Nullable Runnable action) {
        this.cancelAction = action;
    }

    public void setRefreshAction(@Nullable Runnable action) {
        this.refreshAction = action;
    }

    /** Adds an earlier message to the context menu. */
    public void addHistoryEntry(@NotNull Command entry) {
        historyEntries.add(entry);
    }

    /** Called when the message to show is the one shown: it stays, with the caret where the user left it. */
    public void restoreDefaults() {
    }

    @NotNull
    public StyledText getControl() {
        if (text == null) {
            throw new IllegalStateException("The control has not been created yet");
        }
        return text;
    }

    public void focus() {
        if (text != null && !text.isDisposed()) {
            text.setFocus();
        }
    }

    public boolean isFocusedOnMessage() {
        return text != null && !text.isDisposed() && text.isFocusControl();
    }

    public int selectionStart() {
        // The start offset of the caret or selection, or 0 while no control exists.
        return text != null ? text.getSelection().x : 0;
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    @NotNull
    public String getText() {
        return getMessage();
    }

    public void setMessage(@NotNull String newMessage) {
        // The stored message always changes; a live control also gets the text, with the caret
        // placed at the end of the subject line.
        message = newMessage;
        if (text != null && !text.isDisposed()) {
            text.setText(newMessage);
            text.setCaretOffset(firstLineEnd(newMessage));
        }
    }

    @NotNull
    public EditorText getEditorText() {
        // The caret offset is taken from the message with "\n" as the line delimiter, the same
        // rule that firstLineEnd applies.
        return EditorText.createCaretAtFirstLineEnd(message, LINE_DELIMITER);
    }

    public void setText(@NotNull EditorText editorText) {
        setMessage(editorText.getText());
    }

    private static int firstLineEnd(@NotNull String value) {
        // For "Fix typo\n\nDetails" the first '\n' is at offset 8; a one-line message yields its
        // full length, which puts the caret at its end.
        final int end = value.indexOf('\n');
        return end >= 0 ? end : value.length();
    }

    /**
     * Lets each action stay optional.
     */
    private static void run(@Nullable Runnable action) {
        if (action != null) {
            action.run();
        }
    }
}
