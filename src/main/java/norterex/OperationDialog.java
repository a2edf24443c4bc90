package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog with a header line in bold above its content, OK and Cancel; it may name a help topic and remembers its width.
 */
public abstract class OperationDialog extends SubmoduleDialog {
    /** The labels of the content that get the same width, so that the fields beside them line up. */
    protected final ButtonArgs labelGroup = ButtonArgs.create();
    /**
     * The header exists before the dialog opens, so its text can be set early; its label is made
     * in createContents.
     */
    private final Header header = new Header();
    /**
     * Set by setHelp; while it is zero the height stays as the layout makes it.
     */
    private int minimumHeight;
    @Nullable
    private String notice;
    /**
     * An SWT system color constant; it is read only while notice is set.
     */
    private int noticeColor;

    protected OperationDialog(int style, @NotNull String key, @NotNull String title, @Nullable String message, @Nullable Image icon,
                              @NotNull UiContext uiContext) {
        super(style, key, title, message, icon, uiContext);
    }

    @NotNull
    public Header getHeader() {
        return header;
    }

    /** Shows the dialog; when it is confirmed, the task runs. */
    public void show(@NotNull BackgroundTask task) {
        open(task);
    }

    /** Names the help topic and gives the dialog its default size; the width is remembered in the store of the context. */
    protected void setHelp(@NotNull String helpKey, int width, int height, @NotNull DialogContext context) {
        setHelp(helpKey, context);
        initDialogState(helpKey, width, context.getGlobalSettings());
        minimumHeight = height;
    }

    /** Names the work of the OK button. */
    protected void addShortcuts(@NotNull String okLabel) {
        getOkAction().setLabel(okLabel);
    }

    /** Shows a warning line below the header. */
    protected void showWarning(@NotNull String text) {
        notice = text;
        noticeColor = SWT.COLOR_DARK_RED;
    }

    /** Shows a hint line below the header. */
    protected void showInfo(@NotNull String text) {
        notice = text;
        noticeColor = SWT.COLOR_DARK_BLUE;
    }

    @Override
    protected void createContents(@NotNull Shell parent) {
        // The header comes first and the notice below it, both before the content the superclass
        // creates.
        header.create(parent);
        if (notice != null) {
            final Label label = new Label(parent, SWT.WRAP);
            label.setText(notice);
            label.setForeground(parent.getDisplay().getSystemColor(noticeColor));
            label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }
        super.createContents(parent);
    }

    @Override
    protected void activate(int activationReason) {
        super.activate(activationReason);
        // The content exists by now, so the grouped labels can be given their common width.
        labelGroup.apply();
        final Shell shell = getShell();
        final Point size = shell.getSize();
        // The shell only grows: a shell already taller keeps its height, and the width is never
        // changed.
        if (size.y < minimumHeight) {
            shell.setSize(size.x, minimumHeight);
        }
    }

    /** The bold line above the content; its text may be set before the dialog is open. */
    public static final class Header {
        @NotNull
        private String text = "";
        @Nullable
        private Label label;

        void create(@NotNull Composite parent) {
            final Label newLabel = new Label(parent, SWT.WRAP);
            final FontData[] data = newLabel.getFont().getFontData();
            for (FontData item : data) {
                item.setStyle(item.getStyle() | SWT.BOLD);
            }
            // The font data was copied with the bold flag added. This label owns the new Font, and
            // the Font is disposed with the label because SWT fonts must be freed explicitly.
            final Font bold = new Font(newLabel.getDisplay(), data);
            newLabel.setFont(bold);
            newLabel.addListener(SWT.Dispose, event -> bold.dispose());
            newLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            newLabel.setText(text);
            label = newLabel;
        }

        public void setTitle(@NotNull String text) {
            setLabel(text);
        }

        public void setLabel(@NotNull String text) {
            this.text = text;
            // Before create the text is only stored. A disposed SWT label would throw on setText,
            // so then only the field changes.
            if (label != null && !label.isDisposed()) {
                label.setText(text);
            }
        }
    }
}
