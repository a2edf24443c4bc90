package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command that opens a web page in the browser.
 */
public class BrowserCommand extends Command {
    @NotNull
    private final String url;
    @NotNull
    private final String title;
    @Nullable
    private final UiContext uiContext;

    /**
     * @param title the title of the error shown if no browser can be started
     */
    public BrowserCommand(@Nullable String label, @NotNull String url, @NotNull String title, @Nullable UiContext uiContext) {
        super(label);
        this.url = url;
        this.title = title;
        this.uiContext = uiContext;
    }

    @Override
    protected void openUrl() {
        if (!BrowserLauncher.open(url) && uiContext != null) {
            Dialogs.showError("sgOpenBrowserFailed", title, "The browser could not be started.", "Please open " + url + " manually.", false, uiContext);
        }
    }
}
