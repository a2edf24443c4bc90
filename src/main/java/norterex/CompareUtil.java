package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Comparisons for sorting.
 */
final class CompareUtil {
    private CompareUtil() {
    }

    static int compareLong(long first, long second) {
        return Long.compare(first, second);
    }

    /** Orders null before any value; values compare by their natural order. */
    @SuppressWarnings("unchecked")
    static <T extends Comparable<? super T>> int compareNullable(@Nullable T first, @Nullable T second) {
        if (first == null || second == null) {
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        return first.compareTo(second);
    }
}
