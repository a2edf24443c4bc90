package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Names an operation by its settings key, with the preferences in which choices made for it are kept.
 */
public final class ActionLabel {
    @NotNull
    private final String key;
    @NotNull
    private final Preferences preferences;

    private ActionLabel(@NotNull String key, @NotNull Preferences preferences) {
        this.key = key;
        this.preferences = preferences;
    }

    @NotNull
    public static ActionLabel of(@NotNull String key, @NotNull Preferences preferences) {
        return new ActionLabel(key, preferences);
    }

    @NotNull
    public String getKey() {
        return key;
    }

    @NotNull
    public Preferences getPreferences() {
        return preferences;
    }
}
