package norterex;

/**
 * Short name of {@link Assertions} used by parts of the code.
 */
public final class Asserts extends Assertions {
    private Asserts() {
    }
}
