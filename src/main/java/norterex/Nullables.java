/*
 * Applies functions to values that may be null. The static map methods and Chain all route through
 * the one-step map, which calls the mapper only for a value that is not null. The other static
 * methods add defaults or other names for the same call.
 */
package norterex;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Null-safe mapping: every step returns null once a value in the chain is null.
 */
public final class Nullables {

    private Nullables() {
    }

    @Nullable
    public static <T, R> R map(@Nullable T value, @NotNull Function<? super T, ? extends R> mapper) {
        return value != null ? mapper.apply(value) : null;
    }

    @Nullable
    public static <T, U, R> R map(@Nullable T value, @NotNull Function<? super T, ? extends U> first, @NotNull Function<? super U, ? extends R> second) {
        // Example: a null value skips the first function, and if the first returns null the second
        // is skipped too, so either case yields null.
        return map(map(value, first), second);
    }

    @Nullable
    public static <T, R> R mapNullable(@Nullable T value, @NotNull Function<? super T, ? extends R> mapper) {
        return map(value, mapper);
    }

    @Nullable
    public static <T, R> R mapIfPresent(@Nullable T value, @NotNull Function<? super T, ? extends R> mapper) {
        return map(value, mapper);
    }

    public static <T, R> R mapOrDefault(@Nullable T value, @NotNull Function<? super T, ? extends R> mapper, R defaultValue) {
        final R result = map(value, mapper);
        // The default is used both for a null value and for a mapper that returns null.
        return result != null ? result : defaultValue;
    }

    public static <T, U, R> R mapOrDefault(@Nullable T value, @NotNull Function<? super T, ? extends U> first, @NotNull Function<? super U, ? extends R> second, R defaultValue) {
        final R result = map(value, first, second);
        return result != null ? result : defaultValue;
    }

    @NotNull
    public static <T> Chain<T> of(@Nullable T value) {
        return new Chain<>(value);
    }

    @NotNull
    public static <T> Chain<T> ofType(@Nullable Object value, @NotNull Class<T> type) {
        // isInstance is false for null, so a null value and a value of another type both give an
        // empty chain.
        return new Chain<>(type.isInstance(value) ? type.cast(value) : null);
    }

    public static final class Chain<T> {
        @Nullable
        private final T value;

        private Chain(@Nullable T value) {
            this.value = value;
        }

        @NotNull
        public <R> Chain<R> map(@NotNull Function<? super T, ? extends R> mapper) {
            // Each step builds a new Chain, so get returns null once any step met null.
            return new Chain<>(Nullables.map(value, mapper));
        }

        @Nullable
        public T get() {
            return value;
        }
    }
}
