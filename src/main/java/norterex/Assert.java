package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * The assertions under the name some of the files use; they are those of {@link Assertions}.
 */
public final class Assert extends Assertions {
    private Assert() {
    }

    public static void checkWithDetails(final boolean condition, @NotNull final Supplier<String> details) {
        if (!condition) {
            throw new AssertionError("assertion failed: " + details.get());
        }
    }
}
