/*
 * Compares the running display version with the one stored under a settings key and stores the
 * running one. A dialog shows only when a different earlier version was recorded, and a flag
 * limits this to one check per instance.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the user once per installed version which version is now running, when the first window shows up.
 */
public final class StartupPanel {
    private static final String KEY = "startup.lastShownVersion";

    @NotNull
    private final SettingsStore store;
    private boolean shown;

    public StartupPanel(@NotNull SettingsStore store) {
        this.store = store;
    }

    public void show(@NotNull Logger log, @NotNull UiContext uiContext) {
        UiThread.checkUi();
        if (shown) {
            return;
        }
        // The flag is set before the settings are touched, so a later call returns at once even if
        // this one throws further down.
        shown = true;

        final String version = BuildInfo2.getInstance().getDisplayVersion();
        final String lastShown = store.getString(KEY, null);
        // The version is written before the comparison, so a first start with no stored value
        // records it without a dialog.
        store.setString(KEY, version);
        if (lastShown == null || lastShown.equals(version)) {
            return;
        }

        log.info("Updated from " + lastShown + " to " + version);
        Dialogs.show("sgStartupUpdated", ProductInfo.getName(), ProductInfo.getName() + " has been updated to version " + version + ".",
                     "The previously used version was " + lastShown + ".", false, uiContext, new DialogAction[0]);
    }
}
