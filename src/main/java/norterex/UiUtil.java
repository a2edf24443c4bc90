package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checks of the thread and access to the look of the user interface.
 */
public final class UiUtil {
    private UiUtil() {
    }

    /** Fails (when assertions are enabled) if called on the UI thread, e.g. before blocking network access. */
    public static void checkNotUi() {
        assert !UiThread.isUiThread() : "must not be called on the UI thread";
    }

    /** The colors and fonts of the current theme. */
    @NotNull
    public static UiThread getTheme() {
        return UiThread.getInstance();
    }
}
