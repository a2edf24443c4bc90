/*
 * Detects the operating system, its version and architecture from system properties once, when the
 * class loads, and answers platform questions from those cached values. Only isFlatpak looks at
 * the environment and the file system again on each call.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

public final class OsUtil {

    /**
     * Lower-casing with Locale.ROOT keeps the prefix checks independent of the default locale.
     */
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    private static final String OS_VERSION = System.getProperty("os.version", "");
    private static final String OS_ARCH = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);

    /** Oldest macOS major version that is supported. */
    private static final int MIN_MAC_VERSION = 11;

    private static final boolean WINDOWS = OS_NAME.startsWith("windows");
    private static final boolean MAC = OS_NAME.startsWith("mac");
    private static final boolean LINUX = OS_NAME.startsWith("linux");
    private static final boolean BSD = OS_NAME.contains("bsd");
    /**
     * WSL counts as Linux whose kernel version string contains "microsoft".
     */
    private static final boolean WSL = LINUX && OS_VERSION.toLowerCase(Locale.ROOT).contains("microsoft");

    private OsUtil() {
    }

    public static boolean isWindows() {
        return WINDOWS;
    }

    public static boolean isMac() {
        return MAC;
    }

    /**
     * isMac, isMacOS and isMacOs all return the same flag.
     */
    public static boolean isMacOS() {
        return MAC;
    }

    public static boolean isMacOs() {
        return MAC;
    }

    public static boolean isLinux() {
        return LINUX;
    }

    public static boolean isBsd() {
        return BSD;
    }

    /**
     * True only for names that fit none of the four families above, e.g. an os.name containing
     * "sunos" or "aix".
     */
    public static boolean isUnix() {
        return !WINDOWS && !MAC && !LINUX && !BSD && (OS_NAME.contains("nix") || OS_NAME.contains("nux")
                || OS_NAME.contains("aix") || OS_NAME.contains("sunos"));
    }

    public static boolean isWsl() {
        return WSL;
    }

    public static boolean isFlatpak() {
        return LINUX && (System.getenv("FLATPAK_ID") != null || Files.exists(Path.of("/.flatpak-info")));
    }

    public static boolean isArm64() {
        return OS_ARCH.equals("aarch64") || OS_ARCH.equals("arm64");
    }

    /**
     * Decided by the platform alone; the file system itself is not probed.
     */
    public static boolean isFileSystemCaseInsensitive() {
        return WINDOWS || MAC;
    }

    public static boolean isUnsupportedMacVersion() {
        if (!MAC) {
            return false;
        }
        // Only the major part counts: "10.15.7" gives 10, which is below 11, so true; "14.2" gives
        // false. An empty or non-numeric version fails to parse and gives false.
        final String major = OS_VERSION.split("\\.")[0];
        try {
            return Integer.parseInt(major) < MIN_MAC_VERSION;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean useNativeStyle() {
        return MAC;
    }

    public static boolean useCompactLabels() {
        return MAC;
    }

    public static boolean prefersSmallArrow() {
        return WINDOWS;
    }
}
