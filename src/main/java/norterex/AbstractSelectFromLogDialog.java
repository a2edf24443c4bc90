package norterex;

import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog that shows the log of a repository to pick a commit from. OK is refused with a description of what to select
 * until exactly one commit is selected; then the subclass takes over the commit.
 */
public abstract class AbstractSelectFromLogDialog extends SubmoduleDialog {
    /**
     * Always application-modal; SWT.RESIZE is added only for resizable dialogs.
     */
    private static final int STYLE = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL;

    @NotNull
    private final LogModel logModel;
    @NotNull
    private final DialogContext dialogContext;
    @Nullable
    private final DialogOwner owner;
    private final LogContext logContext = new LogContext();
    private final DescriptionField descriptionField = new DescriptionField();
    /** The control that gets the focus when the dialog opens; the log unless the subclass says otherwise. */
    protected Control initialFocus;
    @Nullable
    private Control focusTarget;
    @Nullable
    private ButtonArgs buttonLayout;
    @Nullable
    private String sizeKey;
    @Nullable
    private SettingsStore sizeStore;
    private int defaultWidth;
    private int defaultHeight;

    protected AbstractSelectFromLogDialog(@NotNull DialogOwner owner, @NotNull String key, @NotNull String title, @Nullable String message, @Nullable Image icon,
                              boolean resizable, @NotNull LogModel logModel, @NotNull Settings settings, @NotNull DialogContext dialogContext,
                              @NotNull UiContext uiContext) {
        this(owner, key, title, message, icon, resizable, logModel, dialogContext, uiContext);
    }

    protected AbstractSelectFromLogDialog(@NotNull RepoRef repository, @NotNull RemoteInfo remotes, @NotNull String key, @NotNull String title, @Nullable String message,
                              @Nullable Image icon, boolean resizable, @NotNull LogModel logModel, @NotNull Settings settings,
                              @NotNull DialogContext dialogContext, @NotNull UiContext uiContext) {
        // Dialogs built this way have no owner, so getRepositoryView returns null.
        this(null, key, title, message, icon, resizable, logModel, dialogContext, uiContext);
    }

    private AbstractSelectFromLogDialog(@Nullable DialogOwner owner, @NotNull String key, @NotNull String title, @Nullable String message, @Nullable Image icon,
                            boolean resizable, @NotNull LogModel logModel, @NotNull DialogContext dialogContext, @NotNull UiContext uiContext) {
        super(resizable ? STYLE | SWT.RESIZE : STYLE, key, title, message, icon, uiContext);
        this.owner = owner;
        this.logModel = logModel;
        this.dialogContext = dialogContext;
    }

    // ---- content ----

    @NotNull
    @Override
    protected Control createContents(@NotNull Composite parent, int columns, @NotNull ButtonArgs args) {
        // All four content hooks lead to createMainControl, so changing that method changes the
        // content whichever hook the base dialog calls.
        return createContents(parent);
    }

    @NotNull
    @Override
    protected Control createContents(@NotNull Composite parent) {
        return createControl(parent);
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite parent) {
        return createContent(parent);
    }

    @NotNull
    @Override
    protected Control createContent(@NotNull Composite parent) {
        return createMainControl(parent);
    }

    /** The description line and below it the log, which takes all remaining space. */
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        final Label label = new Label(composite, SWT.WRAP);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        descriptionField.attach(label);
        // SWT.SINGLE allows at most one selected row.
        final Table table = new Table(composite, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        for (CommitChange commit : logModel.getVisibleCommits()) {
            final TableItem item = new TableItem(table, SWT.NONE);
            // With commit info a row reads as the first 7 characters of the id, two spaces and the
            // display name; without it, as the full id. Ids shorter than 7 characters would throw.
            item.setText(commit.getCommitInfo() != null ? commit.getCommitId().name().substring(0, 7) + "  " + commit.getCommitInfo().getDisplayName() : commit.getCommitId().name());
            item.setData(commit);
            // Rows of commits already selected in the model start out selected.
            if (logModel.getSelectedCommits().contains(commit)) {
                table.select(table.indexOf(item));
            }
        }
        table.addListener(SWT.Selection, event -> {
            final TableItem[] selected = table.getSelection();
            // The model gets the row only when exactly one is selected, otherwise an empty
            // selection; OK is then checked again.
            logModel.selectCommits(selected.length == 1 ? List.of((CommitChange) selected[0].getData()) : List.of(), false);
            showValidationError();
        });
        // Double-click or Enter goes through okPressed, so it is checked the same way as the OK
        // button.
        table.addListener(SWT.DefaultSelection, event -> okPressed());
        initialFocus = table;
        return composite;
    }

    /** The description above the log. */
    @NotNull
    public DescriptionField getDescriptionField() {
        return descriptionField;
    }

    /** Says above the log what to select. */
    protected void setHint(@NotNull String hint) {
        descriptionField.setText(hint);
    }

    /** Names the help topic and the default width; the width is remembered under the key. */
    protected void setHelp(@NotNull String helpKey, int width, @NotNull String settingsKey) {
        setHelp(helpKey, dialogContext);
        restoreBounds(settingsKey, width, null);
    }

    /** Gives the dialog the default size and remembers its size in the store under the key. */
    protected void restoreSize(@NotNull String key, int width, int height, @NotNull SettingsStore store) {
        this.sizeKey = key;
        this.defaultWidth = width;
        this.defaultHeight = height;
        this.sizeStore = store;
    }

    protected void setInitialFocus(@Nullable Control control) {
        this.focusTarget = control;
    }

    @Override
    protected void setInitialFocus() {
        // The chosen control is used only while it is not disposed; otherwise the base dialog
        // picks the focus.
        if (focusTarget != null && !focusTarget.isDisposed()) {
            focusTarget.setFocus();
        } else {
            super.setInitialFocus();
        }
    }

    /** Lays out the buttons of the dialog with these arguments. */
    protected void setButtons(@NotNull ButtonArgs args) {
        this.buttonLayout = args;
    }

    @Override
    protected Button createButtons(@NotNull ButtonBar bar, @NotNull ButtonArgs args) {
        // Arguments given through setButtons take precedence over those the base dialog passes.
        return super.createButtons(bar, buttonLayout != null ? buttonLayout : args);
    }

    @Override
    protected void activate(int activationReason) {
        super.activate(activationReason);
        if (buttonLayout != null) {
            buttonLayout.apply();
        }
        if (sizeStore != null && sizeKey != null) {
            // The stored size is read under the key plus ".width" and ".height", for example
            // "pick.width", falling back to the defaults from restoreSize.
            getShell().setSize(sizeStore.getInt(sizeKey + ".width", defaultWidth), sizeStore.getInt(sizeKey + ".height", defaultHeight));
        }
        // Checking on activation makes OK start out disabled unless exactly one commit is
        // selected.
        showValidationError();
    }

    @Override
    public void close(int code) {
        final Shell shell = getShell();
        // The size is saved only when restoreSize was called. It is read before super.close, since
        // SWT throws on a disposed shell.
        if (sizeStore != null && sizeKey != null && !shell.isDisposed()) {
            final Point size = shell.getSize();
            sizeStore.setInt(sizeKey + ".width", size.x);
            sizeStore.setInt(sizeKey + ".height", size.y);
        }
        super.close(code);
    }

    // ---- validation ----

    /** OK is refused with the description of the hooks until exactly one commit is selected. */
    @Override
    protected void showValidationError() {
        // With exactly one selection the error is cleared and OK is enabled. Otherwise the hooks'
        // description is shown, or the message of their ValidationException, and OK is disabled.
        if (logContext.getSelection() != null) {
            setErrorMessage(null);
            getOkButton().setEnabled(true);
            return;
        }
        final DescriptionBuilder builder = new DescriptionBuilder();
        try {
            addHelpText(builder);
            setErrorMessage(builder.toString());
        } catch (ValidationException ex) {
            setErrorMessage(ex.getMessage());
        }
        getOkButton().setEnabled(false);
    }

    /** Describes what has to be selected; by default the description of {@link #setDescription}. */
    protected void addHelpText(@NotNull DescriptionBuilder builder) throws ValidationException {
        setDescription(builder);
    }

    protected void setDescription(@NotNull DescriptionBuilder builder) throws ValidationException {
        builder.append("Select exactly one commit.");
    }

    // ---- OK ----

    @Override
    protected void okPressed() {
        // Checks again, since okPressed is also reached by double-click or Enter, not only the
        // enabled button.
        showValidationError();
        if (logContext.getSelection() != null) {
            startCheckout();
        }
    }

    /** Takes over the selected commit; subclasses that need more time call this later again. */
    protected void startCheckout() {
        loadInitialData();
    }

    /** Closes the dialog with OK once the subclass has read what it needs from the selection. */
    protected void loadInitialData() {
        // Closing goes through the base okPressed only from here.
        super.okPressed();
    }

    // ---- state ----

    @NotNull
    public LogContext getLogContext() {
        return logContext;
    }

    @NotNull
    public LogContext getContentProvider() {
        return logContext;
    }

    /** The selected ref, null if the selection is none. */
    @Nullable
    public RefData getSelectedEntry() {
        // Null also when the single selection is a commit rather than a ref.
        return logContext.getSelection() instanceof RefData ref ? ref : null;
    }

    /** The log of the dialog: its selection and the window part of the repository it shows. */
    public final class LogContext {
        /** The only selected commit or ref, null for none or several. */
        @Nullable
        public Object getSelection() {
            final Collection<?> selected = logModel.getSelectedCommits();
            // Read from the model on every call, so it always follows the current table selection.
            return selected.size() == 1 ? selected.iterator().next() : null;
        }

        @Nullable
        public DialogOwner getRepositoryView() {
            // Null for dialogs built from a repository and remotes.
            return owner;
        }
    }

    /** A line of text of the dialog whose text may be set before its label exists. */
    public static final class DescriptionField {
        @NotNull
        private String text = "";
        @Nullable
        private Label label;

        void attach(@NotNull Label label) {
            this.label = label;
            // Shows text that was set before the label existed.
            label.setText(text);
        }

        public void setText(@NotNull String text) {
            this.text = text;
            // After the label is disposed the text is only kept. The parent is laid out again
            // because wrapped text can change height.
            if (label != null && !label.isDisposed()) {
                label.setText(text);
                label.getParent().layout(true);
            }
        }

        @NotNull
        public String getText() {
            return text;
        }
    }
}
