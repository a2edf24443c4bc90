package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An option key ordered by its number, e.g. the priority of a text shown in a status label.
 */
public final class IntComparable implements Comparable<IntComparable> {
    private final int value;

    public IntComparable(int value) {
        this.value = value;
    }

    @Override
    public int compareTo(@NotNull IntComparable other) {
        return Integer.compare(value, other.value);
    }
}
