package norterex;

final class Runnables {
    /** Does nothing: for callers that need a runnable but have no work for it. */
    static final Runnable EMPTY = () -> {
    };

    private Runnables() {
    }
}
