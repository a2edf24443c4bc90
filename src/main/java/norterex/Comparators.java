/*
 * Static comparison helpers: string orders, null-first comparison of arbitrary values, version
 * strings and comparators built from a key function. All the null-aware compare methods build on
 * compareNullness, so null sorts first throughout.
 */
package norterex;

import java.util.Comparator;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Comparators {
    public static final Comparator<String> STRING_ORDER = Comparator.naturalOrder();
    public static final Comparator<String> NAME_ORDER = (a, b) -> {
        int result = String.CASE_INSENSITIVE_ORDER.compare(a, b);
        // Case-insensitive first, with a case-sensitive tiebreak so that distinct strings never
        // compare equal. For example, "apple" sorts before "Banana", and "Apple" before "apple"
        // because 'A' (65) is less than 'a' (97).
        return result != 0 ? result : a.compareTo(b);
    };
    public static final Comparator<String> PATHS = NAME_ORDER;

    private Comparators() {
    }

    public static int compare(int a, int b) {
        return Integer.compare(a, b);
    }

    public static int compare(long a, long b) {
        return Long.compare(a, b);
    }

    public static int compareInts(int a, int b) {
        return Integer.compare(a, b);
    }

    // true sorts before false
    public static int compareBooleans(boolean a, boolean b) {
        // Swapping the arguments reverses the order: for a true and b false,
        // Boolean.compare(false, true) gives -1, so true comes first.
        return Boolean.compare(b, a);
    }

    // null sorts before non-null
    public static int compareNullness(@Nullable Object a, @Nullable Object b) {
        // false orders below true, so a null argument, whose flag is false, sorts first.
        return Boolean.compare(a != null, b != null);
    }

    public static int compare(@Nullable Object a, @Nullable Object b) {
        final int result = compareNullness(a, b);
        // Equal nullness combined with a null a means both are null, so the result is 0.
        if (result != 0 || a == null) {
            return result;
        }
        // Values that are not Comparable count as equal.
        return a instanceof Comparable ? compare((Comparable) a, (Comparable) b) : 0;
    }

    @SuppressWarnings("unchecked")
    public static int compare(@Nullable Comparable a, @Nullable Comparable b) {
        final int result = compareNullness(a, b);
        if (result != 0 || a == null) {
            return result;
        }
        return a.compareTo(b);
    }

    public static int compareNullable(@Nullable Comparable a, @Nullable Comparable b) {
        return compare(a, b);
    }

    public static int compareVersions(@NotNull String v1, @NotNull String v2) {
        // Parts are split at '.', '-' and '_'. A missing part counts as "0", so "1.2" equals
        // "1.2.0".
        final String[] parts1 = v1.split("[.\\-_]");
        final String[] parts2 = v2.split("[.\\-_]");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            final String p1 = i < parts1.length ? parts1[i] : "0";
            final String p2 = i < parts2.length ? parts2[i] : "0";
            // Two numeric parts compare by value, so "1.10" is greater than "1.9" because 10 > 9.
            // Any other pair compares as strings, so "1.0-beta" comes before "1.0-rc".
            final int result = isNumber(p1) && isNumber(p2) ? Long.compare(Long.parseLong(p1), Long.parseLong(p2)) : p1.compareTo(p2);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @NotNull
    public static <T, K extends Comparable<? super K>> Comparator<T> comparing(@NotNull Function<T, K> keyExtractor) {
        // Keys go through the null-first compare, so a null key sorts first.
        return (a, b) -> compare(keyExtractor.apply(a), keyExtractor.apply(b));
    }

    private static boolean isNumber(@NotNull String s) {
        // At most 18 digits keeps the value below Long.MAX_VALUE, which has 19 digits, so
        // parseLong cannot overflow.
        return !s.isEmpty() && s.length() < 19 && s.chars().allMatch(Character::isDigit);
    }
}
