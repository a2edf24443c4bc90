package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A store of string values by key (e.g. the settings or secrets of an account).
 */
public interface Preferences2 {

    @Nullable
    StoredEntry getEntry(@NotNull String key);

    /**
     * Sets the value; null removes the entry.
     */
    void setValue(@NotNull String key, @Nullable String value);

    default void put(@NotNull String key, @Nullable String value) {
        setValue(key, value);
    }
}
