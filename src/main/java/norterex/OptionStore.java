package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Options stored as flags under their keys.
 */
public interface OptionStore {
    @NotNull
    Set<String> getKeys();

    /**
     * Returns defaultValue when the key is not stored.
     */
    boolean getBoolean(@NotNull String key, boolean defaultValue);

    void setBoolean(@NotNull String key, boolean value);

    void remove(@NotNull String key);
}
