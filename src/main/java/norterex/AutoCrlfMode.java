/*
 * Maps the core.autocrlf config value to one of three modes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The value of {@code core.autocrlf}.
 */
enum AutoCrlfMode {
    TRUE,
    FALSE,
    INPUT;

    @NotNull
    static AutoCrlfMode fromConfig(@NotNull Config config) {
        // Reads the key from the core section, with no subsection.
        final String value = config.findValue("core", null, "autocrlf");
        if (value == null) {
            return FALSE;
        }
        if (value.equalsIgnoreCase("input")) {
            return INPUT;
        }
        // Case-insensitive true, yes or on, or exactly "1", gives TRUE. Anything else, such as
        // "false" or "2", gives FALSE, as does a missing key.
        return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("on") || value.equals("1") ? TRUE : FALSE;
    }
}
