package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NullChecks {
    private NullChecks() {
    }

    @NotNull
    public static <T> T notNull(@Nullable T value) {
        if (value == null) {
            throw new IllegalStateException("Unexpected null value");
        }
        return value;
    }

    @NotNull
    public static <T> T assertNotNull(@Nullable T value) {
        return notNull(value);
    }
}
