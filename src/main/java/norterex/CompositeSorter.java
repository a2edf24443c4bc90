package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A branch order that decides some pairs itself and leaves the others to the order it wraps.
 */
public abstract class CompositeSorter implements Sorter {
    @NotNull
    private final Sorter base;

    protected CompositeSorter(@NotNull Sorter base) {
        this.base = base;
    }

    /** Negative if a comes first, positive if b comes first, 0 to leave it to the wrapped order. */
    protected abstract int compareFirst(@NotNull Branch a, @NotNull Branch b);

    @Override
    public final int compare(Branch a, Branch b) {
        final int result = compareFirst(a, b);
        return result != 0 ? result : base.compare(a, b);
    }
}
