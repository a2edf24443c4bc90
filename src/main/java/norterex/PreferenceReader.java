package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads values of the preferences, falling back to a default when there are none.
 */
public final class PreferenceReader {
    private PreferenceReader() {
    }

    public static boolean getBoolean(@NotNull String key, boolean defaultValue, @Nullable Preferences preferences) {
        return preferences != null ? preferences.getBoolean(key, defaultValue) : defaultValue;
    }
}
