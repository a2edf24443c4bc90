/*
 * Holds three main window settings backed by the given store: the view option groups read from its
 * "viewOptions" section, and two boolean flags that are read and written through the store under
 * their own keys, each true by default.
 */
package norterex;

import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

/**
 * Settings of the main window, kept in a section of the application's settings.
 */
public final class WindowSettings implements MainWindowSettings {
    private final ViewOptionGroups viewOptions;
    private final BooleanSetting showViewHeaders;
    private final BooleanSetting showDiscoverButton;

    public WindowSettings(@NotNull SettingsStore store) {
        this.viewOptions = new ViewOptionGroups(store.getSection("viewOptions"));
        this.showViewHeaders = new BooleanSetting("showViewHeaders", true, store);
        this.showDiscoverButton = new BooleanSetting("showDiscoverButton", true, store);
    }

    @Override
    @NotNull
    public ViewOptionGroups getShowHeaderSetting() {
        return viewOptions;
    }

    @Override
    @NotNull
    public BooleanSupplier getViewModeSetting() {
        // Returns a supplier that reads the flag anew on every call, so callers see later changes
        // without asking again.
        return showViewHeaders::get;
    }

    @Override
    public boolean isShowDiscoverButton() {
        return showDiscoverButton.get();
    }

    @Override
    public void setShowDiscoverButton(boolean show) {
        showDiscoverButton.set(show);
    }
}
