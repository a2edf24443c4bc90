package norterex;

import org.eclipse.swt.program.Program;
import org.jetbrains.annotations.NotNull;

/**
 * Opens web pages in the system's browser.
 */
public final class BrowserLauncher {
    private BrowserLauncher() {
    }

    public static boolean open(@NotNull String url) {
        return Program.launch(url);
    }
}
