package norterex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * The key of an option that can be switched on and off; one instance per key.
 */
public final class OptionKey {
    private static final Map<String, OptionKey> KEYS = new ConcurrentHashMap<>();

    @NotNull
    private final String key;

    private OptionKey(@NotNull String key) {
        this.key = key;
    }

    @NotNull
    public static OptionKey of(@NotNull String key) {
        // computeIfAbsent gives one instance per key even across threads, so keys compare by
        // identity; instances are never removed.
        return KEYS.computeIfAbsent(key, OptionKey::new);
    }

    @NotNull
    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}
