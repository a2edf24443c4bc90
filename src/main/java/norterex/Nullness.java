/*
 * Returns a value, or the given fallback when that value is null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public final class Nullness {
    private Nullness() {
    }

    public static <T> T orDefault(@Nullable final T value, final T defaultValue) {
        return value != null ? value : defaultValue;
    }
}
