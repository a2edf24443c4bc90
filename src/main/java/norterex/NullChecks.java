package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NullChecks {
    private NullChecks() {
    }

    /** The value, typed as the caller expects it; throws if it is null. */
    @NotNull
    @SuppressWarnings("unchecked")
    public static <T> T notNull(@Nullable Object value) {
        if (value == null) {
            throw new IllegalStateException("Unexpected null value");
        }
        return (T) value;
    }

    @NotNull
    public static <T> T assertNotNull(@Nullable Object value) {
        return notNull(value);
    }
}
