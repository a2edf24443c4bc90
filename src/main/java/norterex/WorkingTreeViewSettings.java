package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The view settings of the working tree window: the tool bar layout, the file table and the extra tool bar action.
 */
public final class WorkingTreeViewSettings {
    private static final String TOOLBAR_KEY = "toolbar";

    @NotNull
    private final Preferences preferences;

    public WorkingTreeViewSettings(@NotNull Preferences preferences) {
        this.preferences = preferences;
    }

    /** The tool bar items the user arranged, command ids and separators, kept comma-separated; the default where none were. */
    @NotNull
    public ToggleModel getToolbarLayout() {
        final ToggleModel layout = preferences.getString(TOOLBAR_KEY, null) == null ? FrameCommands.createDefaultLayout(false, false) : new ToggleModel();
        for (String item : preferences.getString(TOOLBAR_KEY, "").split(",")) {
            if (ToggleModel.SEPARATOR.equals(item) || ToggleModel.STRETCH_SEPARATOR.equals(item)) {
                layout.addSeparator(ToggleModel.STRETCH_SEPARATOR.equals(item));
            } else if (!item.isBlank()) {
                layout.add(item.trim());
            }
        }
        return layout;
    }

    @NotNull
    public Preferences getTableConfig() {
        return preferences.getSection("fileTable");
    }

    public boolean isExtraActionEnabled() {
        return preferences.getBoolean("toolbar.extraAction", true);
    }
}
