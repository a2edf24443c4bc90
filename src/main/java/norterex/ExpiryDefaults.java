package norterex;

public final class ExpiryDefaults {
    private ExpiryDefaults() {
    }

    /** The text shown for a license without an expiry date. */
    public static String getDefault() {
        return "never";
    }
}
