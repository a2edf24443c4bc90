package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Two values, e.g. a path with the access mode to refresh it with; equal when both values are equal.
 */
public class Pair<A, B> {
    public final A a;
    public final B b;
    public final A first;
    public final B second;

    public Pair(A a, B b) {
        this.a = a;
        this.b = b;
        this.first = a;
        this.second = b;
    }

    public A first() {
        return a;
    }

    public B second() {
        return b;
    }

    /** The first value as path, for the pairs of a path and its access mode. */
    @NotNull
    public FilePath getPath() {
        return a instanceof FilePath path ? path : ContextRef.of(String.valueOf(a));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Pair<?, ?> other && Objects.equals(a, other.a) && Objects.equals(b, other.b);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(a) * 31 + Objects.hashCode(b);
    }

    @Override
    public String toString() {
        return a + " (" + b + ")";
    }
}
