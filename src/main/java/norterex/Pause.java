package norterex;

/**
 * Waits a moment in the current thread.
 */
final class Pause {
    private Pause() {
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
