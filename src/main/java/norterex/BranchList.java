/*
 * Builds a list of a repository's refs, sorted once by name, and answers prefix and predicate
 * queries over it. create drops the tags unless asked to keep them and sorts the rest, so
 * withPrefix, filter and iteration all see the refs in that name order. Each query copies the
 * matches into a new list, and the stored list stays as create built it.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * The refs of a repository sorted by name, optionally without the tags.
 */
public final class BranchList implements Iterable<Branch> {
    @NotNull
    private final List<Branch> refs;

    /**
     * Sorting uses String.compareTo on the full name, which is case-sensitive, so a ref named
     * "Zeta" sorts before one named "alpha".
     */
    @NotNull
    public static BranchList create(@NotNull Collection<Branch> refs, boolean includeTags) {
        final List<Branch> list = new ArrayList<>();
        for (Branch ref : refs) {
            if (includeTags || !ref.isTag()) {
                list.add(ref);
            }
        }
        list.sort(Comparator.comparing(Branch::getName));
        return new BranchList(list);
    }

    /**
     * Private, so every instance comes from create, whose freshly built list it keeps without
     * copying.
     */
    private BranchList(@NotNull List<Branch> refs) {
        this.refs = refs;
    }

    /** The refs whose name without {@code refs/} starts with the prefix. */
    @NotNull
    public List<Branch> withPrefix(@NotNull String prefix) {
        // The result keeps the stored name order, and an empty prefix matches every ref, since any
        // string starts with "".
        final List<Branch> result = new ArrayList<>();
        for (Branch ref : refs) {
            if (ref.getRelativeName().startsWith(prefix)) {
                result.add(ref);
            }
        }
        return result;
    }

    /** The refs the predicate accepts. */
    @NotNull
    public List<Branch> filter(@NotNull Predicate<Branch> predicate) {
        // The result keeps the stored name order and is a new list that the caller may change.
        final List<Branch> result = new ArrayList<>();
        for (Branch ref : refs) {
            if (predicate.test(ref)) {
                result.add(ref);
            }
        }
        return result;
    }

    public int size() {
        return refs.size();
    }

    @NotNull
    @Override
    public Iterator<Branch> iterator() {
        return refs.iterator();
    }
}
