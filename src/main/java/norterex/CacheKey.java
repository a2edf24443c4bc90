/*
 * A value key that pairs two objects, either of which may be null. Two keys are equal when both
 * parts are equal in the same order, so keys can be used in hash maps.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A key of two parts, e.g. a repository and a view of it.
 */
public final class CacheKey {
    @Nullable
    public final Object first;
    @Nullable
    public final Object second;

    public CacheKey(@Nullable Object first, @Nullable Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object obj) {
        // Order matters: (a, b) and (b, a) are different keys, while null parts in the same place
        // match each other.
        return obj instanceof CacheKey other && Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
