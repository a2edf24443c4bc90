/*
 * Sleeps fractional seconds, truncated to milliseconds; an interrupt ends it early and restores
 * the interrupt flag.
 */
package norterex;

public final class Delays {
    private Delays() {
    }

    public static void sleepSeconds(double seconds) {
        try {
            Thread.sleep((long) (seconds * 1000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
