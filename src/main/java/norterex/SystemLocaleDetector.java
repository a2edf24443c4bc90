/*
 * Works out the user's locale. On Linux and other systems it takes the first of LC_ALL,
 * LC_MESSAGES and LANG that is set and is neither C nor POSIX. When none of them applies, or on
 * any other OS family, it builds the locale from the JVM's user.language, user.country and
 * user.script properties.
 */
package norterex;

import java.util.IllformedLocaleException;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public final class SystemLocaleDetector {
    private SystemLocaleDetector() {
    }

    @NotNull
    public static SystemLocaleInfo detect(@NotNull final OsFamily family) {
        if (family == OsFamily.linux || family == OsFamily.other) {
            // POSIX precedence of the locale variables, e.g. "zh_CN.UTF-8"
            for (final String name : new String[]{"LC_ALL", "LC_MESSAGES", "LANG"}) {
                final String value = System.getenv(name);
                // C and POSIX are skipped. For example, LC_ALL=C with LANG=de_DE falls through to
                // LANG.
                if (value != null && !value.isEmpty() && !"C".equals(value) && !"POSIX".equals(value)) {
                    return new SystemLocaleInfo(parsePosixLocale(value));
                }
            }
        }

        // on Windows and macOS the JVM derives its startup locale from the user's system settings
        final Locale.Builder builder = new Locale.Builder();
        try {
            builder.setLanguage(System.getProperty("user.language", ""));
            builder.setRegion(System.getProperty("user.country", ""));
            builder.setScript(System.getProperty("user.script", ""));
        } catch (final IllformedLocaleException e) {
            // If a property value is malformed, the JVM's default locale is used rather than a
            // partly built one.
            return new SystemLocaleInfo(Locale.getDefault());
        }
        return new SystemLocaleInfo(builder.build());
    }

    @NotNull
    private static Locale parsePosixLocale(@NotNull final String value) {
        String name = value;
        final int at = name.indexOf('@');
        if (at >= 0) {
            name = name.substring(0, at);
        }
        final int dot = name.indexOf('.');
        if (dot >= 0) {
            name = name.substring(0, dot);
        }
        // Example: "zh_CN.UTF-8@x" loses "@x", then ".UTF-8", which leaves language zh and region
        // CN. With a split limit of 2, "a_b_c" gives region "b_c".
        final String[] parts = name.split("_", 2);
        return parts.length == 2 ? Locale.of(parts[0], parts[1]) : Locale.of(parts[0]);
    }
}
