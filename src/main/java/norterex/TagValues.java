/*
 * Keeps the tag set of a group as an opaque Object: a list of entries of ref, node and line, with
 * null for no set. Merging joins two sets into one entry per ref, sorts them by line and then by
 * ref name, and trims the result to a limit. The readers turn a set back into its refs.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tag sets of the tag groups: null for an empty set, else a list of entries ordered by the line of their
 * commit, the newest first, holding each ref once.
 */
final class TagValues {
    private record Entry(@NotNull Branch ref, @Nullable UnionNode node, int line) {
    }

    /**
     * Ascending line, with ties broken by ref name.
     */
    private static final Comparator<Entry> ORDER = Comparator.comparingInt(Entry::line).thenComparing(e -> e.ref().getName());

    private TagValues() {
    }

    @NotNull
    static Object createValue(@NotNull Branch ref, @Nullable UnionNode node, int line) {
        final List<Entry> list = new ArrayList<>(1);
        list.add(new Entry(ref, node, line));
        return list;
    }

    @Nullable
    static Object copyValue(@Nullable Object value, @NotNull TagMergeMode mode) {
        return value != null ? new ArrayList<>(entries(value)) : null;
    }

    /**
     * @param limit the most entries to keep: the newest ones, in {@link TagMergeMode#olderEqual} mode
     */
    @Nullable
    static Object mergeValues(@Nullable Object a, @Nullable Object b, int limit, @NotNull TagMergeMode mode) {
        if (a == null && b == null) {
            return null;
        }
        final List<Entry> merged = new ArrayList<>();
        if (a != null) {
            merged.addAll(entries(a));
        }
        if (b != null) {
            for (Entry entry : entries(b)) {
                // A ref that is already present keeps the entry with the smaller line; on equal
                // lines the entry from a stays.
                final Entry existing = merged.stream().filter(e -> e.ref().equals(entry.ref())).findFirst().orElse(null);
                if (existing == null) {
                    merged.add(entry);
                }
                else if (entry.line() < existing.line()) {
                    merged.set(merged.indexOf(existing), entry);
                }
            }
        }
        merged.sort(ORDER);
        final int keep = mode == TagMergeMode.all ? merged.size() : Math.min(limit, merged.size());
        return new ArrayList<>(merged.subList(0, keep));
    }

    static boolean hasAny(@Nullable Object value) {
        return value != null && !entries(value).isEmpty();
    }

    @NotNull
    static Collection<Branch> toCollection(@Nullable Object value) {
        // Returns a fresh list on each call.
        return toList(value);
    }

    @NotNull
    static List<Branch> toList(@Nullable Object value) {
        final List<Branch> refs = new ArrayList<>();
        if (value != null) {
            for (Entry entry : entries(value)) {
                refs.add(entry.ref());
            }
        }
        return refs;
    }

    @SuppressWarnings("unchecked")
    private static List<Entry> entries(@NotNull Object value) {
        // Unchecked cast: the value must come from createValue, copyValue or mergeValues.
        return (List<Entry>) value;
    }
}
