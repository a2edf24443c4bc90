package norterex;

import java.util.Comparator;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Orders in which items are shown to the user.
 */
public final class Orderings {
    private Orderings() {
    }

    /** Orders by the text of the items as people read it: ignoring case, then by case. */
    @NotNull
    public static <T> Comparator<T> byText(@NotNull Function<T, String> text) {
        // Case only breaks ties, so "a" and "A" stay distinct and the order is total.
        return Comparator.comparing(text, String.CASE_INSENSITIVE_ORDER).thenComparing(text);
    }
}
