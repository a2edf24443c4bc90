/*
 * Holds the oldest Git version that GitVerifier.isSupported accepts.
 */
package norterex;

public final class GitMinimumVersions {
    public static final String REQUIRED = "2.17.0";

    private GitMinimumVersions() {
    }
}
