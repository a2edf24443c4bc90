/*
 * Returns the first element an iterable's iterator yields, or null for a null or empty iterable.
 */
package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.Nullable;

public final class IterableUtil {
    private IterableUtil() {
    }

    @Nullable
    public static <T> T first(@Nullable Iterable<T> items) {
        if (items == null) {
            return null;
        }
        Iterator<T> it = items.iterator();
        // A null first element also gives null, like an empty iterable.
        return it.hasNext() ? it.next() : null;
    }
}
