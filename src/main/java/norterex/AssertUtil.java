package norterex;

/**
 * The assertions under the name some of the files use; they are those of {@link Assertions}.
 */
public final class AssertUtil extends Assertions {
    private AssertUtil() {
    }
}
