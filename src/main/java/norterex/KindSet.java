/*
 * Wraps an EnumSet of kinds in an unmodifiable view, so instances act as immutable values. combine
 * copies a base set plus extra kinds into a new instance and leaves the base unchanged.
 */
package norterex;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * An unmodifiable set of {@link Kind}s.
 */
public final class KindSet {
    private final Set<Kind> kinds;

    public KindSet(@NotNull Kind... kinds) {
        final EnumSet<Kind> set = EnumSet.noneOf(Kind.class);
        // Duplicate arguments collapse into one entry, and an empty array gives an empty set.
        Collections.addAll(set, kinds);
        this.kinds = Collections.unmodifiableSet(set);
    }

    @NotNull
    public static KindSet combine(@NotNull KindSet base, @NotNull Kind... more) {
        final EnumSet<Kind> set = EnumSet.noneOf(Kind.class);
        set.addAll(base.kinds);
        Collections.addAll(set, more);
        return new KindSet(set.toArray(new Kind[0]));
    }

    public boolean contains(@NotNull Kind kind) {
        return kinds.contains(kind);
    }

    /**
     * Whether every kind of this set is also in the given one.
     */
    public boolean matches(@NotNull KindSet allowed) {
        // An empty set matches every allowed set, because containsAll of no elements is true.
        return allowed.kinds.containsAll(kinds);
    }

    public boolean intersects(@NotNull KindSet other) {
        // True when at least one kind is in both sets; two empty sets never intersect.
        return !Collections.disjoint(kinds, other.kinds);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KindSet other && kinds.equals(other.kinds);
    }

    @Override
    public int hashCode() {
        return kinds.hashCode();
    }

    @Override
    public String toString() {
        return kinds.toString();
    }
}
