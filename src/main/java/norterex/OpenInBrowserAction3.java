/*
 * Menu command that runs a caller-supplied callback and then opens a fixed URL in the web browser;
 * the callback always runs first.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class OpenInBrowserAction3 extends Command {
    private final String url;
    @NotNull
    private final Runnable beforeOpen;

    public OpenInBrowserAction3(@NotNull String url, @NotNull Runnable beforeOpen) {
        this.url = url;
        this.beforeOpen = beforeOpen;
        this.setLabel("Open in Web Browser");
    }

    @Override
    protected void openUrl() {
        this.beforeOpen.run();
        BrowserLauncher.open(this.url);
    }
}
