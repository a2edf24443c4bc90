/*
 * Unboxes a nullable Integer, taking the given int in place of null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public final class NumberUtil {
    private NumberUtil() {
    }

    public static int orDefault(@Nullable Integer value, int defaultValue) {
        return value != null ? value : defaultValue;
    }
}
