package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A message with a button that opens a web page, e.g. to download a newer version.
 */
public final class LinkDialog {
    @NotNull
    private final LicenseDialog dialog;
    @NotNull
    private final String linkLabel;
    @NotNull
    private final String url;

    @NotNull
    public static LinkDialog create(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                    @NotNull String linkLabel, @NotNull String url, boolean error, @NotNull UiContext uiContext) {
        return new LinkDialog(LicenseDialog.create(key, title, message, details, error, uiContext), linkLabel, url);
    }

    private LinkDialog(@NotNull LicenseDialog dialog, @NotNull String linkLabel, @NotNull String url) {
        this.dialog = dialog;
        this.linkLabel = linkLabel;
        this.url = url;
    }

    /** Adds the button that opens the page, shown as the options and the style say. */
    public void configure(@NotNull DialogOptions options, @NotNull LinkDialogStyle style) {
        dialog.addAction(options, new Command(linkLabel) {
            @Override
            protected void execute() {
                BrowserLauncher.openUrl(url);
            }
        });
    }

    public int open(@NotNull Gravity gravity) {
        return dialog.open(gravity);
    }
}
