/*
 * Reads and writes one boolean under a fixed key of a settings store; getValue does the same read
 * as get.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A boolean value stored under a key of a settings store.
 */
public final class BooleanSetting {
    private final String key;
    private final boolean defaultValue;
    private final SettingsStore store;

    public BooleanSetting(@NotNull String key, boolean defaultValue, @NotNull SettingsStore store) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.store = store;
    }

    public boolean get() {
        // The default given at construction is passed to the store on every read.
        return store.getBoolean(key, defaultValue);
    }

    public boolean getValue() {
        return get();
    }

    public void set(boolean value) {
        store.setBoolean(key, value);
    }
}
