package norterex;

/**
 * How a graph is laid out again when its grouping or markers change.
 */
public final class UpdateOptions {
    public static final UpdateOptions DEFAULT = new UpdateOptions();

    private UpdateOptions() {
    }
}
