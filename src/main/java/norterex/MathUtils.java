package norterex;

final class MathUtils {
    private MathUtils() {
    }

    /** Rounds to the nearest int, halves up. */
    public static int round(double value) {
        return (int) Math.round(value);
    }
}
