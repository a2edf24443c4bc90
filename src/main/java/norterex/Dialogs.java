/*
 * Opens message and confirmation dialogs from any thread by running them synchronously on the UI
 * thread, so every show and confirm call returns only after the user closes the dialog. All the
 * show variants end in a MessageDialog with one of three statuses: INFORMATION, WARNING or FAILED.
 * A display filter also gives shells that set no icons of their own the default images.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Shows message dialogs: a message, details below it and an OK button.
public final class Dialogs {
    /**
     * One shared instance; everything else in the class is reached through static methods.
     */
    private static final Dialogs DEFAULT = new Dialogs();
    @Nullable
    private static Image[] defaultImages;

    private Dialogs() {
    }

    @NotNull
    public static Dialogs getDefault() {
        return DEFAULT;
    }

    // the color of hints below controls
    @NotNull
    public Color getHintStyle() {
        // A system color owned by the display, so callers must not dispose it.
        return Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
    }

    // the window icons of all shells that don't set their own
    public static void setDefaultImages(@NotNull List<Image> images) {
        // Only the first call registers the filter; later calls just replace the array, which the
        // filter reads again on each activation.
        final boolean first = defaultImages == null;
        defaultImages = images.toArray(new Image[0]);
        if (first) {
            // Runs on every shell activation and sets the images only on shells that have none, so
            // a dialog opened without icons gets the defaults the first time it is activated.
            Display.getDefault().addFilter(SWT.Activate, event -> {
                if (event.widget instanceof Shell shell && shell.getImages().length == 0 && defaultImages != null) {
                    shell.setImages(defaultImages);
                }
            });
        }
    }

    public static boolean confirm(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                  @NotNull String confirmLabel, boolean confirmIsDefault, @NotNull UiContext uiContext) {
        // background work asks, too: the dialog opens on the UI thread
        final boolean[] confirmed = {false};
        // syncExec blocks until the dialog closes, so the array holds the answer by the time it is
        // returned; the lambda can write to an array element but not to a local variable. Any
        // result other than CONFIRM, such as closing the window, yields false.
        UiThread.syncExec(() -> confirmed[0] = new ConfirmDialog(key, title, message, details, confirmLabel, confirmIsDefault, uiContext).open() == ConfirmDialog.CONFIRM);
        return confirmed[0];
    }

    public static void show(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                            boolean markup, @NotNull UiContext uiContext, @NotNull ArgumentItem... items) {
        // Opens an information dialog on the UI thread and waits until it is closed.
        UiThread.syncExec(() -> new MessageDialog(CommandStatus.INFORMATION, key, title, message, details, uiContext).open());
    }

    /** Shows the message; the actions are further buttons, none of the callers asks for one yet. */
    public static void show(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                            boolean markup, @NotNull UiContext uiContext, @NotNull DialogAction[] actions) {
        // Calls the ArgumentItem overload with no items, giving the same information dialog.
        show(key, title, message, details, markup, uiContext);
    }

    public static void showDialog(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                  boolean markup, @NotNull UiContext uiContext, @NotNull ArgumentItem... items) {
        // Like the other variants down to showMessageWithButtons, passes everything on to show, so
        // all of them open the same information dialog.
        show(key, title, message, details, markup, uiContext, items);
    }

    public static void showMessage(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                   boolean markup, @NotNull UiContext uiContext, @NotNull ArgumentItem... items) {
        show(key, title, message, details, markup, uiContext, items);
    }

    public static void showInformation(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                       boolean markup, @NotNull UiContext uiContext, @NotNull ArgumentItem... items) {
        show(key, title, message, details, markup, uiContext, items);
    }

    public static void showNotice(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                  boolean markup, @NotNull UiContext uiContext, @NotNull ArgumentItem... items) {
        show(key, title, message, details, markup, uiContext, items);
    }

    public static void notice(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                              boolean markup, @NotNull UiContext uiContext, @NotNull ArgumentItem... items) {
        show(key, title, message, details, markup, uiContext, items);
    }

    public static void showMessageWithButtons(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                              boolean markup, @NotNull UiContext uiContext, @NotNull ArgumentItem... items) {
        show(key, title, message, details, markup, uiContext, items);
    }

    public static void showWarning(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                   boolean markup, @NotNull UiContext uiContext, @NotNull ArgumentItem... items) {
        // The same as show, but with WARNING status.
        UiThread.syncExec(() -> new MessageDialog(CommandStatus.WARNING, key, title, message, details, uiContext).open());
    }

    public static void showWarningDialog(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                         boolean markup, @NotNull UiContext uiContext, @NotNull ArgumentItem... items) {
        showWarning(key, title, message, details, markup, uiContext, items);
    }

    public static void showError(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                 boolean markup, @NotNull UiContext uiContext, @NotNull ArgumentItem... items) {
        // FAILED status; blocks like show until the dialog is closed.
        UiThread.syncExec(() -> new MessageDialog(CommandStatus.FAILED, key, title, message, details, uiContext).open());
    }

    /** An error dialog that the caller shows. */
    @NotNull
    public static AbstractDialog error(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                       boolean markup, @NotNull UiContext uiContext, @NotNull ArgumentItem... items) {
        // Unlike showError, this neither opens the dialog nor switches threads; the caller opens
        // the returned dialog.
        return new MessageDialog(CommandStatus.FAILED, key, title, message, details, uiContext);
    }

    public static void showErrorDialog(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                       boolean markup, @NotNull UiContext uiContext, @NotNull ArgumentItem... items) {
        showError(key, title, message, details, markup, uiContext, items);
    }

    private static final class MessageDialog extends AbstractDialog {
        MessageDialog(@NotNull CommandStatus status, @NotNull String key, @NotNull String title, @NotNull String message,
                      @Nullable String details, @NotNull UiContext uiContext) {
            // The status chosen by the caller above decides the dialog's kind: INFORMATION,
            // WARNING or FAILED.
            super(status, key, title, message, details, uiContext);
        }

        @Override
        protected Button addButtons(@NotNull ButtonBar bar, @NotNull ButtonArgs args) {
            // The dialog's only button, built from the OK action, registered through setOkButton
            // and then returned.
            final Button ok = addCommandButton(getOkAction(), ButtonType.AFFIRMATION, bar, args);
            setOkButton(ok);
            return ok;
        }
    }
}
