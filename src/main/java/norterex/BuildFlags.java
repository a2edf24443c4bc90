/*
 * Compile-time switches that enable update support and make update checks configurable.
 */
package norterex;

public final class BuildFlags {
    public static final boolean updatesSupported = true;
    public static final boolean updateCheckConfigurable = true;

    private BuildFlags() {
    }
}
