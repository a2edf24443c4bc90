package norterex;

/**
 * Ends the application from any thread: stops the UI event loop, after which the main thread exits.
 */
public final class ShutdownHelper {
    private ShutdownHelper() {
    }

    private static volatile boolean shuttingDown;

    public static void shutdown() {
        if (!shuttingDown) {
            shuttingDown = true;
            UiThread.shutdown();
        }
    }
}
