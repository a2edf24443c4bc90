package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Which pull requests the history view shows, kept in the preferences.
 */
public final class FilterSettings {
    private static final String SHOW_MODE = "history.pullRequests.showMode";

    @NotNull
    private final Preferences preferences;

    public FilterSettings(@NotNull Preferences preferences) {
        this.preferences = preferences;
    }

    @NotNull
    public ShowMode getShowMode() {
        final String value = preferences.getString(SHOW_MODE, null);
        if (value != null) {
            for (ShowMode mode : ShowMode.values()) {
                if (mode.name().equals(value)) {
                    return mode;
                }
            }
        }
        return ShowMode.MINE;
    }

    /** The pull requests the hosting providers fetch: the same as the history view shows. */
    @NotNull
    public ShowMode getFetchOption() {
        return getShowMode();
    }

    public void setShowMode(@NotNull ShowMode mode) {
        preferences.setString(SHOW_MODE, mode.name());
    }
}
