/*
 * Sleeps without throwing; an interrupt ends the sleep early and is set again on the thread.
 */
package norterex;

public final class ThreadUtils {
    private ThreadUtils() {
    }

    public static void sleep(final long millis) {
        try {
            Thread.sleep(millis);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
