package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The line endings of a text or the value of its {@code eol} attribute: LF or CRLF, mixed ones in one text, and
 * the attribute set, unset or left undefined.
 */
public enum LineEnding implements LineSeparatorProvider, ProgressSink {
    LF("lf", "\n"),
    CRLF("crlf", "\r\n"),
    MIXED("mixed", null),
    SET("set", null),
    UNSET("unset", null),
    UNDEF("undef", null);

    @NotNull
    private final String name;
    @Nullable
    private final String separator;

    LineEnding(@NotNull String name, @Nullable String separator) {
        this.name = name;
        this.separator = separator;
    }

    /** The name as the {@code eol} attribute writes it. */
    @NotNull
    public String getName() {
        return name;
    }

    /** The characters that end a line, null where the line ending is not one kind. */
    @Nullable
    public String getSeparator() {
        return separator;
    }

    /** What writes the lines with this line ending; null where it is not one kind of line break. */
    @Nullable
    public ProgressSink supplyLineSeparatorWriter() {
        return separator != null ? this : null;
    }

    /** Whether the line ends with a line break. */
    public static boolean isTerminated(@NotNull CharSequence line) {
        final int length = line.length();
        return length > 0 && (line.charAt(length - 1) == '\n' || line.charAt(length - 1) == '\r');
    }
}
