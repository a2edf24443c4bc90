package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where the working tree window keeps the state of its panels: the selection, the changes view, the layout and the tabs.
 */
public final class PanelConfig {
    @NotNull
    private final Preferences preferences;

    PanelConfig(@NotNull Preferences preferences) {
        this.preferences = preferences;
    }

    @NotNull
    public Preferences getSelectionConfig() {
        return preferences.getSection("selection");
    }

    @NotNull
    public Preferences getChangesConfig() {
        return preferences.getSection("changes");
    }

    @NotNull
    public Preferences getLayoutConfig() {
        return preferences.getSection("layout");
    }

    @NotNull
    public Preferences getTabsConfig() {
        return preferences.getSection("tabs");
    }
}
