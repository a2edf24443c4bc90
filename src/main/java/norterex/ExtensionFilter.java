package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A filter of a file dialog: its name and the pattern of the file names it shows, e.g. "*.exe".
 */
final class ExtensionFilter {
    @NotNull
    final String name;
    @NotNull
    final String pattern;

    ExtensionFilter(@NotNull String name, @NotNull String pattern) {
        this.name = name;
        this.pattern = pattern;
    }
}
