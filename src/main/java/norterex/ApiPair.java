/*
 * Holds two values in public final fields, with equality and hashing by both values, either of
 * which may be null.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * An immutable pair of two values; equal when both values are equal.
 */
public class ApiPair<A, B> {
    public final A first;
    public final B second;

    public ApiPair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rather than a class match, so a subclass with equal values compares equal;
        // Objects.equals allows null values, and hashCode hashes the same two values so it agrees
        // with equals.
        if (!(o instanceof ApiPair)) {
            return false;
        }
        final ApiPair<?, ?> other = (ApiPair<?, ?>) o;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @NotNull
    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
