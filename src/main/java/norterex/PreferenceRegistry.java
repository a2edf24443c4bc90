package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells listeners when the preferences under a key have changed.
 */
public interface PreferenceRegistry {
    void addSettingsListener(@NotNull String key, @NotNull SettingsListener listener);

    /**
     * No key is given, so the listener alone identifies what to remove.
     */
    void removeSettingsListener(@NotNull SettingsListener listener);
}
