/*
 * Provides static checks that throw an AssertionError when a condition is false or a value is
 * null, plus handle, which only logs. Most methods are aliases that delegate to check or notNull,
 * so a change to those cores reaches every name. The Supplier overloads build their text only on
 * failure, so a passing check never pays for it. The Contract annotations tell static analysis
 * that a false or null argument ends the call.
 */
package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks of internal invariants; a failed check throws an {@link AssertionError}.
 */
public class Assertions {
    /**
     * Protected so that Assert, AssertUtil and Asserts can expose these static methods under their
     * own names without being instantiated.
     */
    protected Assertions() {
    }

    @Contract("false -> fail")
    public static void check(final boolean condition) {
        if (!condition) {
            throw new AssertionError("assertion failed");
        }
    }

    @Contract("false, _ -> fail")
    public static void check(final boolean condition, @NotNull final String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }

    @Contract("false, _ -> fail")
    public static void check(final boolean condition, @NotNull final Supplier<String> message) {
        if (!condition) {
            throw new AssertionError(message.get());
        }
    }

    @Contract("false, _, _ -> fail")
    public static void check(final boolean condition, @NotNull final Supplier<String> message, @NotNull final Supplier<String> details) {
        if (!condition) {
            // Message and details are joined by "; ", so "bad index" and "size 3" give "bad index;
            // size 3".
            throw new AssertionError(message.get() + "; " + details.get());
        }
    }

    @NotNull
    @Contract("null -> fail")
    public static <T> T check(@Nullable final T value) {
        // Fails with the fixed text "unexpected null", unlike the supplier overload below.
        return notNull(value);
    }

    @NotNull
    @Contract("null, _ -> fail")
    public static <T> T check(@Nullable final T value, @NotNull final Supplier<String> message) {
        if (value == null) {
            // Prefixes "null: ", so a supplier returning "ref" yields "null: ref".
            throw new AssertionError("null: " + message.get());
        }
        return value;
    }

    public static void assertTrue(final boolean condition) {
        check(condition);
    }

    public static void assertTrue(final boolean condition, @NotNull final String message) {
        check(condition, message);
    }

    public static void assertTrue(final boolean condition, @NotNull final Supplier<String> message) {
        check(condition, message);
    }

    // A failure throws only when fatal is set, else it is logged.
    public static void assertTrue(final boolean condition, @NotNull final String message, final boolean fatal) {
        if (!condition) {
            if (fatal) {
                throw new AssertionError(message);
            }
            // The error is created but not thrown, and the caller continues past the failed check.
            handle(new AssertionError(message));
        }
    }

    public static void assertTrueDetailed(final boolean condition, @NotNull final Supplier<String> message, @NotNull final Supplier<String> details) {
        check(condition, message, details);
    }

    public static void assertTrueTagged(final boolean condition, @NotNull final String tag) {
        check(condition, tag);
    }

    public static void assertWithKey(final boolean condition, @NotNull final String key) {
        check(condition, key);
    }

    public static void assertEquals(@Nullable final Object expected, @Nullable final Object actual) {
        // Two nulls count as equal; otherwise expected's equals decides, so an asymmetric equals
        // is tested only from the expected side.
        if (expected == null ? actual != null : !expected.equals(actual)) {
            throw new AssertionError("expected " + expected + " but was " + actual);
        }
    }

    public static void checkState(final boolean condition) {
        check(condition);
    }

    public static void checkState(final boolean condition, @NotNull final String message) {
        check(condition, message);
    }

    public static void isTrue(final boolean condition) {
        check(condition);
    }

    /**
     * A primitive boolean selects this condition check. A boxed Boolean selects the generic
     * require below, because that overload applies without unboxing.
     */
    public static void require(final boolean condition) {
        check(condition);
    }

    public static void ensure(final boolean condition) {
        check(condition);
    }

    @NotNull
    @Contract("null -> fail")
    public static <T> T notNull(@Nullable final T value) {
        if (value == null) {
            throw new AssertionError("unexpected null");
        }
        return value;
    }

    @NotNull
    @Contract("null, _, _ -> fail")
    public static <T> T notNull(@Nullable final T value, @NotNull final Supplier<String> message, @NotNull final Supplier<String> details) {
        if (value == null) {
            throw new AssertionError("null: " + message.get() + "; " + details.get());
        }
        return value;
    }

    @NotNull
    public static <T> T notNull(@Nullable final T value, @NotNull final String message) {
        if (value == null) {
            throw new AssertionError("null: " + message);
        }
        return value;
    }

    @NotNull
    public static <T> T assertNotNull(@Nullable final T value) {
        return notNull(value);
    }

    @NotNull
    public static <T> T checkNotNull(@Nullable final T value) {
        return notNull(value);
    }

    @NotNull
    public static <T> T checkNotNull(@Nullable final T value, @NotNull final String message) {
        return notNull(value, message);
    }

    @NotNull
    public static <T> T nonNull(@Nullable final T value) {
        return notNull(value);
    }

    @NotNull
    public static <T> T nonNull(@Nullable final T value, @NotNull final String message) {
        return notNull(value, message);
    }

    /**
     * With a Boolean argument this overload wins, so Boolean.FALSE passes and is returned; only
     * null fails.
     */
    @NotNull
    public static <T> T require(@Nullable final T value) {
        return notNull(value);
    }

    @NotNull
    public static <T> T requireNonNull(@Nullable final T value) {
        return notNull(value);
    }

    @NotNull
    public static <T> T ensureNotNull(@Nullable final T value) {
        return notNull(value);
    }

    // Logs an unexpected exception without throwing it on.
    public static void handle(@NotNull final Throwable t) {
        // Passes the throwable to the logger together with the fixed text "UNEXPECTED" and a
        // newline.
        LogHub.getLogger().log("UNEXPECTED\n", t);
    }
}
