package norterex;

final class Sleeper {
    private Sleeper() {
    }

    /** Sleeps for the given seconds; an interrupt ends the sleep early and stays set on the thread. */
    public static void sleep(double seconds) {
        try {
            Thread.sleep(Math.round(seconds * 1000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
