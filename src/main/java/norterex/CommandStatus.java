package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * The outcome of a command, or the kind of a dialog's message, shown by its icon.
 */
public enum CommandStatus {
    SUCCEEDED, INFORMATION, QUESTION, WARNING, FAILED;

    /** A label that shows the icon of the status. */
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        final Label icon = new Label(parent, SWT.NONE);
        icon.setImage(parent.getDisplay().getSystemImage(switch (this) {
            case FAILED -> SWT.ICON_ERROR;
            case WARNING -> SWT.ICON_WARNING;
            case QUESTION -> SWT.ICON_QUESTION;
            case SUCCEEDED, INFORMATION -> SWT.ICON_INFORMATION;
        }));
        return icon;
    }
}
