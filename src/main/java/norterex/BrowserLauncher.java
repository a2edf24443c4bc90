/*
 * Opens a URL with SWT's program launcher and moves the call onto the UI thread first when the
 * caller has no current display. When the launcher fails, it falls back to the desktop's opener
 * command on an optional executor. That executor is shared static state set through setExecutor;
 * without it the fallback is skipped and open reports failure.
 */
package norterex;

import java.io.IOException;
import java.util.concurrent.Executor;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens web pages in the system's browser.
 */
public final class BrowserLauncher {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.browser");

    @Nullable
    private static volatile Executor executor;

    private BrowserLauncher() {
    }

    /** The executor on which the fallback of starting the desktop's opener command runs. */
    public static void setExecutor(@NotNull Executor executor) {
        BrowserLauncher.executor = executor;
    }

    public static boolean open(@NotNull String url) {
        final Display display = Display.getCurrent();
        if (display == null) {
            // With no current display, the call is queued on the default display and true is
            // returned at once, before the real launch result is known.
            Display.getDefault().asyncExec(() -> open(url));
            return true;
        }
        if (Program.launch(url)) {
            return true;
        }
        final Executor fallback = executor;
        if (fallback == null) {
            return false;
        }
        fallback.execute(() -> launchWithCommand(url));
        return true;
    }

    public static void openUrl(@NotNull String url) {
        open(url);
    }

    private static void launchWithCommand(@NotNull String url) {
        // The opener command is picked by platform, with xdg-open for anything neither Windows nor
        // Mac; a start failure is only logged.
        final String command = OsUtil.isWindows() ? "explorer" : OsUtil.isMac() ? "open" : "xdg-open";
        try {
            new ProcessBuilder(command, url).inheritIO().start();
        } catch (IOException ex) {
            LOG.error("Failed to open " + url, ex);
        }
    }
}
