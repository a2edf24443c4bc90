package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The labels under which commands are listed, e.g. in the shortcut settings.
 */
public final class CommandLabels {
    private final Map<CommandKey, String> labels = new HashMap<>();

    public void put(@NotNull CommandKey key, @NotNull String label) {
        labels.put(key, label);
    }

    @Nullable
    public String get(@NotNull CommandKey key) {
        return labels.get(key);
    }
}
