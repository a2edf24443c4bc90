package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The key of a commit in the overlap index: the name it is indexed under, ordered by that name.
 */
public final class IndexKey {
    @NotNull
    final String value;

    public IndexKey(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public String getValue() {
        return value;
    }

    public int compareWith(@NotNull IndexKey other) {
        return value.compareTo(other.value);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof IndexKey other && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
