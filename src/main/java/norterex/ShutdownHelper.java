package norterex;

/**
 * Ends the application from any thread: stops the UI event loop, after which the main thread exits.
 */
public final class ShutdownHelper {
    private ShutdownHelper() {
    }

    public static void shutdown() {
        UiThread.shutdown();
    }
}
