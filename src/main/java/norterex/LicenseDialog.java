/*
 * Builds a modal message dialog whose status (failed, warning or information) comes from the
 * factory used. It may be resizable and has one closing button plus any added action buttons.
 * setGravity, addAction, setDetails and setButtonLabel only store state, which the overridden
 * creation hooks read, so they must be called before open. show(Gravity) opens the dialog, but
 * showWarning and showInformation only forward to the create factories and open nothing.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A message with details and a single button that closes it, e.g. to report an error or an outcome.
 */
public final class LicenseDialog extends AbstractDialog {

    /**
     * @param error whether the message reports an error (else it is an information)
     */
    @NotNull
    public static LicenseDialog create(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                       boolean error, @NotNull UiContext uiContext) {
        return new LicenseDialog(error ? CommandStatus.FAILED : CommandStatus.INFORMATION, key, title, message, details, false, uiContext);
    }

    /**
     * @param resizable whether the user may resize the dialog
     * @param buttons   further buttons; none are supported, so the array must be empty
     */
    @NotNull
    public static LicenseDialog create(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                       boolean error, @NotNull UiContext uiContext, boolean resizable, @NotNull Object... buttons) {
        // Extra buttons are refused outright, not ignored, so passing any fails at creation.
        if (buttons.length > 0) {
            throw new IllegalArgumentException("Message dialogs only have their close button.");
        }
        return new LicenseDialog(error ? CommandStatus.FAILED : CommandStatus.INFORMATION, key, title, message, details, resizable, uiContext);
    }

    @NotNull
    public static LicenseDialog createWarning(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                              boolean resizable, @NotNull UiContext uiContext) {
        return new LicenseDialog(CommandStatus.WARNING, key, title, message, details, resizable, uiContext);
    }

    @NotNull
    public static LicenseDialog showWarning(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                            boolean resizable, @NotNull UiContext uiContext) {
        return createWarning(key, title, message, details, resizable, uiContext);
    }

    @NotNull
    public static LicenseDialog createInformation(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                                  boolean resizable, @NotNull UiContext uiContext) {
        return new LicenseDialog(CommandStatus.INFORMATION, key, title, message, details, resizable, uiContext);
    }

    @NotNull
    public static LicenseDialog showInformation(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                                boolean resizable, @NotNull UiContext uiContext) {
        return createInformation(key, title, message, details, resizable, uiContext);
    }

    @NotNull
    private Gravity gravity = Gravity.DEFAULT;
    @Nullable
    private String moreDetails;
    private final List<Command> actions = new ArrayList<>();

    private LicenseDialog(@NotNull CommandStatus status, @NotNull String key, @NotNull String title, @NotNull String message,
                          @Nullable String details, boolean resizable, @NotNull UiContext uiContext) {
        // The style makes the dialog application-modal with a title bar; SWT.NONE is zero, so a
        // non-resizable dialog simply lacks RESIZE.
        super(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | (resizable ? SWT.RESIZE : SWT.NONE), status, key, title, message, details, uiContext);
    }

    /**
     * Where the dialog shows up: centered on its parent for {@link Gravity#CENTER}, else where the platform puts it.
     */
    public void setGravity(@NotNull Gravity gravity) {
        this.gravity = gravity;
    }

    public int open(@NotNull Gravity gravity) {
        setGravity(gravity);
        return open();
    }

    public int show(@NotNull Gravity gravity) {
        return open(gravity);
    }

    public void setButtonLabel(@NotNull String label) {
        setLabel(label);
    }

    /** Names the closing button after the button set; the options are those of the only button the dialog has. */
    public void addButton(@NotNull DialogOptions options, @NotNull DialogButtons buttons) {
        // Only DialogButtons.CLOSE gives the label "Close"; every other set gets "OK", and the
        // options are not used.
        setLabel(Translations.translate(buttons == DialogButtons.CLOSE ? "Close" : "OK"));
    }

    /** Adds a button in front of the closing one; with closing options, pressing it also closes the dialog. */
    public void addAction(@NotNull DialogOptions options, @NotNull Command action) {
        // The wrapping happens when the action is added, so the options passed here fix whether it
        // closes the dialog.
        actions.add(options.isClosing() ? new ClosingCommand(action) : action);
    }

    public int open(@NotNull DialogOptions options, @NotNull DialogButtons buttons) {
        addButton(options, buttons);
        return open();
    }

    /**
     * Sets a further text below the details.
     */
    public void setDetails(@NotNull Consumer<TextBuilder> writer) {
        final LogEntry text = new LogEntry();
        writer.accept(text);
        // Replaces any text set earlier; the writer fills a LogEntry whose toString becomes the
        // text.
        moreDetails = text.toString();
    }

    @Override
    protected void createDialogArea(@NotNull Shell parent) {
        super.createDialogArea(parent);
        if (gravity == Gravity.CENTER) {
            // Centering is deferred to the Show event so that it uses the shell's size at the
            // moment it appears.
            parent.addListener(SWT.Show, event -> center(parent));
        }
    }

    private static void center(@NotNull Shell shell) {
        final Composite owner = shell.getParent();
        // A parent's bounds are used if there is one; otherwise the monitor's client area is used.
        final Rectangle area = owner != null ? owner.getBounds() : shell.getMonitor().getClientArea();
        final Point size = shell.getSize();
        // With integer division, an area at x 100 and width 800 and a dialog 300 wide gives 100 +
        // (800 - 300) / 2 = 350; a dialog larger than the area ends up left of or above it.
        shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        final Control area = super.createControl(parent);
        // The extra text is added only when the base class returns a Composite; otherwise it is
        // dropped.
        if (moreDetails != null && area instanceof Composite composite) {
            // The empty label serves as a blank spacer between the details and the further text.
            new Label(composite, SWT.NONE);
            new Label(composite, SWT.WRAP).setText(moreDetails);
        }
        return area;
    }

    /** The added actions and the button that closes the dialog. */
    @Override
    protected Button addButtons(@NotNull ButtonBar bar, @NotNull ButtonArgs args) {
        for (Command action : actions) {
            // Actions appear in the order they were added, before the closing button, which is
            // registered with setOkButton and returned.
            addCommandButton(action, ButtonType.AFFIRMATION, bar, args);
        }
        final Button close = addCommandButton(getOkAction(), ButtonType.AFFIRMATION, bar, args);
        setOkButton(close);
        return close;
    }

    private final class ClosingCommand extends Command {
        private final Command action;

        ClosingCommand(@NotNull Command action) {
            super(action.getLabel());
            this.action = action;
        }

        @Override
        protected void execute() {
            // The wrapped action runs first, and the dialog then closes with the CANCEL code, not
            // OK.
            action.run();
            close(CANCEL);
        }
    }
}
