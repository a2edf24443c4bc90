/*
 * Reads which merge requests are loaded from the settings store, matching the stored text to a
 * ShowMode constant by its exact name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The GitLab settings of the application: which merge requests are loaded.
 */
public final class GitLabListSettings {
    private static final String SCOPE = "scope";

    @NotNull
    private final SettingsStore store;

    public GitLabListSettings(@NotNull SettingsStore store) {
        this.store = store;
    }

    @NotNull
    public ShowMode getScope() {
        // A missing value or text that matches no constant name exactly, such as "mine", falls
        // through to MINE.
        final String value = store.getString(SCOPE, null);
        for (ShowMode mode : ShowMode.values()) {
            if (mode.name().equals(value)) {
                return mode;
            }
        }
        return ShowMode.MINE;
    }
}
