package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Measures how long the steps of a longer task take, in milliseconds.
 */
public final class Stopwatch {
    private final long startTime;
    private long lapStart;

    public Stopwatch() {
        startTime = Timing.now();
        lapStart = startTime;
    }

    public long startTime() {
        return startTime;
    }

    /** Starts the next step now. */
    public void mark() {
        lapStart = Timing.now();
    }

    /** The time since the last step started; starts the next step. */
    public long lap() {
        final long now = Timing.now();
        final long duration = now - lapStart;
        lapStart = now;
        return duration;
    }

    public long elapsedMillis() {
        return lap();
    }

    /** The time since the stopwatch was started. */
    public long total() {
        return Timing.now() - startTime;
    }

    public static void log(long duration, @NotNull String message, @NotNull Logger log) {
        log.info(duration + "ms " + message);
    }

    public static void report(long startTime, @NotNull String message, @NotNull Logger log) {
        log(Timing.now() - startTime, message, log);
    }
}
