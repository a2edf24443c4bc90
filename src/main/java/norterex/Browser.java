package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a web page in the system's browser, see {@link BrowserLauncher}.
 */
public final class Browser {
    private Browser() {
    }

    public static void open(@NotNull String url) {
        BrowserLauncher.open(url);
    }
}
