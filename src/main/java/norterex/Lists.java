/*
 * Static helpers for building, combining, searching and sorting collections. Builders such as
 * concat, union, intersection, difference, sorted and map copy into a fresh ArrayList or
 * LinkedHashSet, so their result shares no storage with the arguments. By contrast, addAll,
 * setAll, removeAll and removeNulls change the collection they are given. Many methods only
 * forward to another one under a second name, e.g. merge to union and most sorting names to sorted
 * with a comparator.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utilities for lists, sets and other collections. Methods that return a collection return a new one.
 */
public final class Lists {

    private Lists() {
    }

    @SafeVarargs
    @NotNull
    public static <T> List<T> concat(@NotNull Collection<? extends T>... collections) {
        // Elements are appended in argument order and duplicates are kept, e.g. concat([a, b],
        // [b]) gives [a, b, b].
        final List<T> result = new ArrayList<>();
        for (Collection<? extends T> collection : collections) {
            result.addAll(collection);
        }
        return result;
    }

    @SafeVarargs
    @NotNull
    public static <T> List<T> concat(@NotNull T... items) {
        // Arrays.asList is backed by the varargs array and cannot grow; copying into an ArrayList
        // makes the result resizable and independent of that array.
        return new ArrayList<>(Arrays.asList(items));
    }

    @SafeVarargs
    @NotNull
    public static <T> Set<T> union(@NotNull Collection<? extends T>... collections) {
        // LinkedHashSet drops repeats but keeps first-seen order, e.g. union([b, a], [a, c]) gives
        // [b, a, c].
        final Set<T> result = new LinkedHashSet<>();
        for (Collection<? extends T> collection : collections) {
            result.addAll(collection);
        }
        return result;
    }

    @SafeVarargs
    @NotNull
    public static <T> Set<T> merge(@NotNull Collection<? extends T>... collections) {
        return union(collections);
    }

    @SafeVarargs
    @NotNull
    public static <T> Set<T> asSet(@NotNull T... items) {
        return new LinkedHashSet<>(Arrays.asList(items));
    }

    @NotNull
    public static <T> Set<T> setOf(@Nullable T item) {
        // A plain HashSet; a null item yields an empty set rather than a set holding null.
        final Set<T> result = new HashSet<>();
        if (item != null) {
            result.add(item);
        }
        return result;
    }

    public static <T> void addAll(@NotNull Collection<T> target, @NotNull Collection<? extends T> items) {
        target.addAll(items);
    }

    public static <T> void setAll(@NotNull Collection<T> target, @NotNull Collection<? extends T> items) {
        // Clearing comes first, so passing the same collection as both target and items leaves it
        // empty.
        target.clear();
        target.addAll(items);
    }

    public static <T> void replaceContents(@NotNull Collection<T> target, @NotNull Collection<? extends T> items) {
        setAll(target, items);
    }

    public static <T> void removeAll(@NotNull Collection<T> target, @Nullable T item) {
        // Objects.equals lets item be null, in which case every null entry is removed; all equal
        // entries go, not just the first.
        target.removeIf(value -> Objects.equals(value, item));
    }

    public static void removeNulls(@NotNull Collection<?> collection) {
        collection.removeIf(Objects::isNull);
    }

    /**
     * Removes the null entries of the list.
     */
    public static void normalize(@NotNull List<?> list) {
        removeNulls(list);
    }

    /**
     * Index of the element for which {@code comparator} returns 0 in the list sorted in its order, else
     * {@code -(insertion point) - 1}.
     */
    public static <T> int binarySearch(@NotNull List<T> list, @NotNull ToIntFunction<? super T> comparator) {
        // Expects the list sorted so that comparator is negative for elements before the sought
        // one and positive after it. Example: list [2, 4, 6] with comparator e - 5: mid 1 gives
        // -1, so low becomes 2; mid 2 gives 1, so high becomes 1; the loop ends and -(2 + 1) = -3
        // encodes insertion point 2.
        int low = 0;
        int high = list.size() - 1;
        while (low <= high) {
            // The unsigned shift halves the sum correctly even when low + high exceeds
            // Integer.MAX_VALUE.
            final int mid = (low + high) >>> 1;
            final int cmp = comparator.applyAsInt(list.get(mid));
            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        // low is the insertion point; adding 1 keeps the result negative even for insertion point
        // 0, so any negative return means not found.
        return -(low + 1);
    }

    public static boolean containsAny(@NotNull Collection<?> collection, @NotNull Collection<?> items) {
        // Stops at the first shared element; null items are skipped, so they never count as
        // shared.
        for (Object item : items) {
            if (item != null && collection.contains(item)) { // immutable sets refuse contains(null)
                return true;
            }
        }
        return false;
    }

    public static boolean intersects(@NotNull Collection<?> first, @NotNull Collection<?> second) {
        return containsAny(first, second);
    }

    public static boolean overlaps(@NotNull Collection<?> first, @NotNull Collection<?> second) {
        return containsAny(first, second);
    }

    @NotNull
    public static <T> Set<T> intersection(@NotNull Collection<T> first, @NotNull Collection<?> second) {
        // Copying first keeps the iteration order of first and leaves both arguments unchanged;
        // duplicates in first collapse to one.
        final Set<T> result = new LinkedHashSet<>(first);
        result.retainAll(second);
        return result;
    }

    @NotNull
    public static <T> Set<T> intersect(@NotNull Collection<T> first, @NotNull Collection<?> second) {
        return intersection(first, second);
    }

    @NotNull
    public static <T> Set<T> difference(@NotNull Collection<T> first, @NotNull Collection<?> second) {
        final Set<T> result = new LinkedHashSet<>(first);
        result.removeAll(second);
        return result;
    }

    @NotNull
    public static <T> Set<T> subtract(@NotNull Collection<T> first, @NotNull Collection<?> second) {
        return difference(first, second);
    }

    @NotNull
    public static <T> T first(@NotNull Iterable<T> items) {
        final Iterator<T> it = items.iterator();
        // Unlike firstOrNull, an empty iterable is an error rather than null.
        if (!it.hasNext()) {
            throw new NoSuchElementException();
        }
        return it.next();
    }

    @Nullable
    public static <T> T firstOrNull(@NotNull Iterable<T> items) {
        final Iterator<T> it = items.iterator();
        return it.hasNext() ? it.next() : null;
    }

    @Nullable
    public static <T> T getFirstOrNull(@NotNull Iterable<T> items) {
        return firstOrNull(items);
    }

    @NotNull
    public static <T> T getLast(@NotNull List<T> list) {
        if (list.isEmpty()) {
            throw new NoSuchElementException();
        }
        return list.get(list.size() - 1);
    }

    @NotNull
    public static <T> T last(@NotNull List<T> list) {
        return getLast(list);
    }

    @Nullable
    public static <T> T singleOrNull(@NotNull Collection<T> items) {
        // Returns null for zero elements and for two or more, and also when the single element is
        // itself null.
        return items.size() == 1 ? items.iterator().next() : null;
    }

    @NotNull
    public static <T> List<T> reversed(@NotNull List<T> list) {
        final List<T> result = new ArrayList<>(list);
        Collections.reverse(result);
        return result;
    }

    @NotNull
    public static <T> List<T> toList(@NotNull Collection<T> items) {
        return new ArrayList<>(items);
    }

    @NotNull
    public static <T> List<T> toUnmodifiable(@NotNull Collection<T> items) {
        return Collections.unmodifiableList(new ArrayList<>(items));
    }

    @NotNull
    public static <T> List<T> distinct(@NotNull Collection<T> items) {
        // Keeps the first occurrence of each element, in iteration order.
        return new ArrayList<>(new LinkedHashSet<>(items));
    }

    /**
     * Sorted in natural order; the elements must be {@link Comparable}.
     */
    @NotNull
    public static <T> List<T> sorted(@NotNull Collection<T> items) {
        // A null comparator makes List.sort use natural ordering; elements that are not Comparable
        // throw ClassCastException.
        return sorted(items, null);
    }

    @NotNull
    public static <T> List<T> sorted(@NotNull Collection<T> items, @Nullable Comparator<? super T> comparator) {
        final List<T> result = new ArrayList<>(items);
        result.sort(comparator);
        return result;
    }

    @NotNull
    public static <T> List<T> toSortedList(@NotNull Collection<T> items) {
        return sorted(items);
    }

    @NotNull
    public static <T> List<T> sort(@NotNull Collection<T> items, @NotNull Comparator<? super T> comparator) {
        return sorted(items, comparator);
    }

    @NotNull
    public static <T> List<T> sortedBy(@NotNull Collection<T> items, @NotNull Comparator<? super T> comparator) {
        return sorted(items, comparator);
    }

    @NotNull
    public static <T> List<T> sortedCopy(@NotNull Collection<T> items, @NotNull Comparator<? super T> comparator) {
        return sorted(items, comparator);
    }

    @NotNull
    public static <T> List<T> ordered(@NotNull Collection<T> items, @NotNull Comparator<? super T> comparator) {
        return sorted(items, comparator);
    }

    /**
     * The items sorted by {@code comparator}, e.g. for a stable order in messages and command lines.
     */
    @NotNull
    public static <T> List<T> join(@NotNull Collection<T> items, @NotNull Comparator<? super T> comparator) {
        return sorted(items, comparator);
    }

    @NotNull
    public static String join(@NotNull Collection<?> items) {
        // String.valueOf turns null elements into "null"; an empty collection gives an empty
        // string.
        return items.stream().map(String::valueOf).collect(Collectors.joining(", "));
    }

    @NotNull
    public static <T, R> List<R> map(@NotNull Collection<T> items, boolean skipNulls, @NotNull Function<? super T, ? extends R> mapper) {
        final List<R> result = new ArrayList<>(items.size());
        for (T item : items) {
            final R value = mapper.apply(item);
            // With skipNulls false, null results are kept so the output lines up index by index
            // with the input; with true, inputs [a, b] mapping to [x, null] give [x].
            if (value != null || !skipNulls) {
                result.add(value);
            }
        }
        return result;
    }

    @NotNull
    public static <T, R, C extends Collection<? super R>> C mapInto(@NotNull Collection<T> items, @NotNull Function<? super T, ? extends R> mapper, @NotNull C target) {
        for (T item : items) {
            target.add(mapper.apply(item));
        }
        return target;
    }
}
