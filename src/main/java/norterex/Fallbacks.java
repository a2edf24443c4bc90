package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Picks a value or its fallback.
 */
public final class Fallbacks {
    private Fallbacks() {
    }

    @Nullable
    public static <T> T firstNonNull(@Nullable T value, @Nullable T fallback) {
        return value != null ? value : fallback;
    }
}
