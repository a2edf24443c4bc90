package norterex;

/**
 * Callbacks for where nothing is to be done.
 */
public final class Callbacks {
    public static final Runnable NO_OP = () -> {
    };
    public static final Runnable NOOP = NO_OP;

    private Callbacks() {
    }
}
