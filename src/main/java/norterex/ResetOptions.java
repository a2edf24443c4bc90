package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Settings of the reset command, kept in the preferences: the reset mode chosen last.
 */
public final class ResetOptions {
    @NotNull
    private final Preferences preferences;

    public ResetOptions(@NotNull Preferences preferences) {
        this.preferences = preferences;
    }

    @NotNull
    public Preferences getPreferences() {
        return preferences;
    }
}
