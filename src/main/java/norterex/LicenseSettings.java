/*
 * Reads settings from the JVM system properties. A name becomes a key by prefixing the current
 * prefix and a dot. Typed readers for strings, booleans and clamped ints fall back to a default
 * when the property is unset or may not be read. Common system values such as the user's home and
 * name are captured once, when the class loads.
 */
package norterex;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Low-level settings read from the system properties; a key is looked up under the prefix ({@code norterex.key}).
 */
public final class LicenseSettings {

    /**
     * Empty when user.home is unset; LicenseInfo builds the system settings directory on this
     * value.
     */
    public static final String USER_HOME = System.getProperty("user.home", "");
    public static final String userHome = USER_HOME;
    public static final String userName = System.getProperty("user.name", "");
    public static final String osName = System.getProperty("os.name", "");
    public static final String osVersion = System.getProperty("os.version", "");
    public static final String systemEncoding = System.getProperty("native.encoding", Charset.defaultCharset().name());

    /**
     * Volatile, so a prefix set on one thread is seen by later lookups on other threads; with the
     * default, toKey("cache") gives "norterex.cache".
     */
    private static volatile String prefix = "norterex";

    private LicenseSettings() {
    }

    public static void setPrefix(@NotNull String newPrefix) {
        prefix = newPrefix;
    }

    @NotNull
    public static String toKey(@NotNull String name) {
        return prefix + "." + name;
    }

    @Nullable
    public static String getSystemProperty(@NotNull String key) {
        try {
            return System.getProperty(key);
        } catch (SecurityException e) {
            return null;
        }
    }

    @Nullable
    public static String getValueByKey(@NotNull String key) {
        return getSystemProperty(key);
    }

    public static String getString(@NotNull String name, @Nullable String defaultValue) {
        final String value = getValueByKey(toKey(name));
        return value != null ? value : defaultValue;
    }

    public static boolean getBooleanByKey(@NotNull String key, boolean defaultValue) {
        final String value = getValueByKey(key);
        // parseBoolean is true only for "true" in any letter case, so another set value such as
        // "yes" gives false rather than the default.
        return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
    }

    public static boolean getBoolean(@NotNull String name, boolean defaultValue) {
        return getBooleanByKey(toKey(name), defaultValue);
    }

    public static boolean readBoolean(@NotNull String name, boolean defaultValue) {
        return getBoolean(name, defaultValue);
    }

    /**
     * The int value limited to {@code min..max}; {@code defaultValue} if it is unset or no number.
     */
    public static int getInt(@NotNull String name, int min, int max, int defaultValue) {
        final String value = getValueByKey(toKey(name));
        if (value == null) {
            return defaultValue;
        }
        try {
            // Example with min 1 and max 10: "25" gives 10, " 0 " gives 1, and "x" gives the
            // default; the default itself is returned unclamped.
            return Math.max(min, Math.min(max, Integer.parseInt(value.trim())));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int readInt(@NotNull String name, int min, int max, int defaultValue) {
        return getInt(name, min, max, defaultValue);
    }
}
