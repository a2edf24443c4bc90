/*
 * Parses a version string into major, minor and patch numbers and orders versions by major, then
 * minor, then patch. Equality and the hash use the same three numbers, so equal versions always
 * compare as 0.
 */
package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The version of the Git executable, e.g. 2.43.0 from "git version 2.43.0.windows.1"; 0.0.0 if it can't be read.
 */
public final class ClientVersion implements Comparable<ClientVersion> {
    /**
     * Finds the first run of two or three dot-separated numbers anywhere in the text: "git version
     * 2.43.0.windows.1" yields 2.43.0, and "2.43" yields 2.43 with patch 0.
     */
    private static final Pattern VERSION = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?");

    private final int major;
    private final int minor;
    private final int patch;

    private ClientVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    @NotNull
    public static ClientVersion of(@Nullable String version) {
        // Null is handled like text without any numbers, so it gives 0.0.0.
        final Matcher matcher = VERSION.matcher(version != null ? version : "");
        if (!matcher.find()) {
            return new ClientVersion(0, 0, 0);
        }
        return new ClientVersion(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                                 matcher.group(3) != null ? Integer.parseInt(matcher.group(3)) : 0);
    }

    @Override
    public int compareTo(@NotNull ClientVersion other) {
        if (major != other.major) {
            return Integer.compare(major, other.major);
        }
        if (minor != other.minor) {
            return Integer.compare(minor, other.minor);
        }
        return Integer.compare(patch, other.patch);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClientVersion other && compareTo(other) == 0;
    }

    @Override
    public int hashCode() {
        // Combines the parts in base 31, so 2.43.0 gives (2*31+43)*31+0 = 3255.
        return (major * 31 + minor) * 31 + patch;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
