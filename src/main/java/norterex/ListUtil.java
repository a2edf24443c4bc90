package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Copies of collections as lists.
 */
public final class ListUtil {
    private ListUtil() {
    }

    /** A new list with the elements in the collection's order; empty for null. */
    @NotNull
    public static <T> List<T> toList(@Nullable Collection<? extends T> collection) {
        return collection != null ? new ArrayList<>(collection) : new ArrayList<>();
    }

    @NotNull
    public static <T> List<T> nullToEmpty(@Nullable Collection<? extends T> collection) {
        return toList(collection);
    }

    @NotNull
    public static <T> List<T> sorted(@NotNull Collection<? extends T> collection, @NotNull Comparator<? super T> comparator) {
        final List<T> list = new ArrayList<>(collection);
        list.sort(comparator);
        return list;
    }
}
