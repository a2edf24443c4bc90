package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the line break a line ends with.
 */
final class LineEndings {
    private LineEndings() {
    }

    /** The line break at the end of the line: CRLF, LF or CR, empty if there is none. */
    @NotNull
    static String getLineEnding(@NotNull String line) {
        if (line.endsWith("\r\n")) {
            return "\r\n";
        }
        if (line.endsWith("\n")) {
            return "\n";
        }
        return line.endsWith("\r") ? "\r" : "";
    }
}
