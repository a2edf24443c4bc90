/*
 * Reports the running Java version from the java.version system property, or "unknown" when it is
 * unset.
 */
package norterex;

public final class JavaInfo {
    private JavaInfo() {
    }

    public static String getVersion() {
        final String version = System.getProperty("java.version");
        return version != null ? version : "unknown";
    }
}
