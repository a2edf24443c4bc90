package norterex;

/**
 * Callbacks for where nothing is to be done beyond the default.
 */
public final class Callbacks {
    public static final Runnable NO_OP = () -> {
    };
    /** The default action of a dialog, which just closes it. */
    public static final DialogAction NOOP = DialogAction.DEFAULT;

    private Callbacks() {
    }
}
