package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a view window gets from the application: its font, the preferences and where window bounds are kept.
 */
public interface ViewContext {
    @NotNull
    FontSettings getFontSettings();

    @NotNull
    Preferences getPreferences();

    @NotNull
    WindowBounds getWindowSettings();

    /** The store of the bounds of the application's windows. */
    interface WindowBounds {
        @NotNull
        SettingsStore getBoundsStore();
    }
}
