/*
 * Binds one key of a settings store to a string accessor with a fallback. Every read goes to the
 * store and every write replaces the stored value; nothing is cached here.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A string value stored under a key of a settings store.
 */
public final class StringSetting {
    private final String key;
    private final String defaultValue;
    private final SettingsStore store;

    public StringSetting(@NotNull String key, @NotNull String defaultValue, @NotNull SettingsStore store) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.store = store;
    }

    @NotNull
    public String get() {
        String value = store.getString(key, defaultValue);
        // If the store hands back null despite the passed default, get still returns the default
        // instead of null.
        return value != null ? value : defaultValue;
    }

    public void set(@NotNull String value) {
        store.setString(key, value);
    }
}
