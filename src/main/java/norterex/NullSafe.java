package norterex;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public final class NullSafe {
    private NullSafe() {
    }

    /** Applies the function to the value, or gives null if the value is null. */
    @Nullable
    public static <T, R> R map(@Nullable T value, @Nullable Function<T, R> function) {
        return value != null && function != null ? function.apply(value) : null;
    }
}
