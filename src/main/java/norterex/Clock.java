package norterex;

/**
 * The wall-clock time in milliseconds, for measuring how long work takes.
 */
final class Clock {
    private Clock() {
    }

    static long now() {
        return System.currentTimeMillis();
    }
}
