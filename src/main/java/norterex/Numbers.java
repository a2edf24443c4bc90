package norterex;

public final class Numbers {
    private Numbers() {
    }

    /** Whether the value lies between the bounds, both included. */
    public static boolean isBetween(long min, long value, long max) {
        return min <= value && value <= max;
    }
}
