package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog with hooks for its content, its buttons, its initial focus and the work done on OK; it may name a help topic.
 */
public abstract class BaseDialog extends AbstractDialog {
    @Nullable
    private final Image icon;
    @Nullable
    private String helpKey;
    @Nullable
    private HelpSource helpSource;
    private int minimumWidth;

    protected BaseDialog(int style, @NotNull String key, @NotNull UiContext uiContext) {
        super(style, key, uiContext);
        this.icon = null;
    }

    protected BaseDialog(int style, @NotNull String key, @NotNull String title, @Nullable String message, @NotNull UiContext uiContext) {
        this(style, key, title, message, null, uiContext);
    }

    protected BaseDialog(int style, @NotNull String key, @NotNull String title, @Nullable String message, @Nullable Image icon, @NotNull UiContext uiContext) {
        super(style, key, title, message, uiContext);
        this.icon = icon;
    }

    @Nullable
    public Image getIcon() {
        return icon;
    }

    public void setHelp(@NotNull String helpKey, @NotNull HelpSource helpSource) {
        this.helpKey = helpKey;
        this.helpSource = helpSource;
    }

    /** Names the help topic of the dialog and makes it at least the given width wide. */
    protected void restoreDialogSize(@NotNull String helpKey, int minimumWidth, @NotNull HelpSource helpSource) {
        setHelp(helpKey, helpSource);
        this.minimumWidth = minimumWidth;
    }

    @Override
    protected void createDialogArea(@NotNull Shell parent) {
        if (icon != null) {
            parent.setImage(icon);
        }
        if (minimumWidth > 0) {
            parent.setMinimumSize(minimumWidth, 0);
        }
        createContents(parent);
    }

    /** Fills the whole shell; by default the content, the message line and the buttons. */
    protected void createContents(@NotNull Shell parent) {
        super.createDialogArea(parent);
    }

    @NotNull
    @Override
    protected Control createContent(@NotNull Composite parent) {
        return createContents(parent);
    }

    @NotNull
    protected Control createContents(@NotNull Composite parent) {
        return super.createContent(parent);
    }

    @Override
    protected void createButtons(@NotNull ButtonBar bar) {
        buttonPressed(bar);
    }

    /** Adds the buttons to the bar; by default OK and Cancel. */
    protected void buttonPressed(@NotNull ButtonBar bar) {
        super.createButtons(bar);
    }

    @Override
    protected void focusOrDefault() {
        setInitialFocus();
    }

    protected void setInitialFocus() {
        super.focusOrDefault();
    }

    @Override
    protected void onOk() {
        if (isInputValid()) {
            runAsk();
        }
    }

    /** The work of the OK button once the input is valid; by default the settings are saved and the dialog closes. */
    protected void runAsk() {
        super.onOk();
    }

    @Override
    public void close(int code) {
        disposeContent();
        super.close(code);
    }

    /** Frees what the content holds beyond its widgets. */
    protected void disposeContent() {
    }
}
