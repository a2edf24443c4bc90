/*
 * Maps command keys to menu labels; a later put for the same key replaces the label, and get
 * returns null for a key never put.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The labels of the menu items of commands.
 */
public final class MenuLabels {
    private final Map<CommandKey, String> labels = new HashMap<>();

    public void put(@NotNull CommandKey key, @NotNull String label) {
        labels.put(key, label);
    }

    @Nullable
    public String get(@NotNull CommandKey key) {
        return labels.get(key);
    }
}
