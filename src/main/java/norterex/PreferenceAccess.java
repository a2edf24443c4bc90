/*
 * Reads an int from the given preferences, passing the default through; it keeps no state of its
 * own.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class PreferenceAccess {
    private PreferenceAccess() {
    }

    public static int getInt(@NotNull String key, int defaultValue, @NotNull Preferences preferences) {
        return preferences.getInt(key, defaultValue);
    }
}
