package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An int value stored under a key of a settings store.
 */
public final class IntSetting {
    private final String key;
    private final int defaultValue;
    private final SettingsStore store;

    public IntSetting(@NotNull String key, int defaultValue, @NotNull SettingsStore store) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.store = store;
    }

    public int get() {
        return store.getInt(key, defaultValue);
    }

    public void set(int value) {
        store.setInt(key, value);
    }
}
