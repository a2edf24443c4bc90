/*
 * Holds a process-wide strict flag; volatile, so a value set on one thread is seen by the others.
 */
package norterex;

public final class ScanMode {
    private static volatile boolean strict;

    private ScanMode() {
    }

    public static void setStrict(final boolean strict) {
        ScanMode.strict = strict;
    }

    public static boolean isStrict() {
        return strict;
    }
}
