package norterex;

/**
 * The checks of {@link Assertions}, under the name some callers use.
 */
public final class Checks extends Assertions {
    private Checks() {
    }

    public static void verify(final boolean condition, final String message) {
        check(condition, message);
    }
}
