package norterex;

import java.util.Comparator;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Comparators that order items by a text key, ignoring case first.
 */
public final class KeyComparators {
    private KeyComparators() {
    }

    @NotNull
    public static <T> Comparator<T> byKey(@NotNull Function<T, String> key) {
        return Comparator.comparing(key, String.CASE_INSENSITIVE_ORDER).thenComparing(key);
    }
}
