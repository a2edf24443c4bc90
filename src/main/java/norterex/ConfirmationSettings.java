package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Which confirmations the user chose not to be asked again, kept in the preferences.
 */
public final class ConfirmationSettings {
    @NotNull
    private final Preferences preferences;

    public ConfirmationSettings(@NotNull Preferences preferences) {
        this.preferences = preferences;
    }

    @NotNull
    public Preferences getPreferences() {
        return preferences;
    }
}
