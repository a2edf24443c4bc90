/*
 * Reads boolean system properties once, at class initialization, into constants, so setting them
 * later in the run changes nothing. The getters return these, and the helpers label objects by
 * identity only when debugging.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Switches for debugging and development, read from the system properties at start.
public final class DebugFlags {
    /**
     * Boolean.getBoolean is true only for the value "true", ignoring case; an unset property gives
     * false.
     */
    private static final boolean DEBUG = Boolean.getBoolean("norterex.debug");
    private static final boolean DEVELOPMENT = Boolean.getBoolean("norterex.development");
    private static final boolean PROFILING = Boolean.getBoolean("norterex.profiling");
    private static final boolean TRACING = Boolean.getBoolean("norterex.trace");

    public static final boolean DEFAULT = DEBUG;
    public static final boolean enabled = DEBUG;
    /**
     * Needs both properties; setting the extended one alone has no effect.
     */
    public static final boolean extended = DEBUG && Boolean.getBoolean("norterex.debug.extended");

    private DebugFlags() {
    }

    public static boolean isEnabled() {
        return DEBUG;
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    public static boolean isDebugMode() {
        return DEBUG;
    }

    public static boolean isDebugEnabled() {
        return DEBUG;
    }

    public static boolean isDevelopment() {
        return DEVELOPMENT;
    }

    public static boolean isRelease() {
        return !DEVELOPMENT;
    }

    public static boolean isProfiling() {
        return PROFILING;
    }

    public static boolean isTracing() {
        return TRACING;
    }

    @NotNull
    public static String identity(@Nullable Object object) {
        // Hex identity hash, so equal but distinct objects get different labels; null gives "0".
        return Integer.toHexString(System.identityHashCode(object));
    }

    // the object's identity for debug output, empty when not debugging
    @NotNull
    public static String suffix(@Nullable Object object) {
        // With debugging on this gives "@" and the hex hash, otherwise "", so callers can always
        // append it.
        return DEBUG ? "@" + identity(object) : "";
    }

    @NotNull
    public static String nameOf(@Nullable Object object) {
        return suffix(object);
    }

    @NotNull
    public static String describeFlags(@Nullable Object object) {
        return suffix(object);
    }
}
