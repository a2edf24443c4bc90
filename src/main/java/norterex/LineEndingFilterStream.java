package norterex;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a stream with each occurrence of a byte sequence replaced by another, e.g. CRLF line ends by LF.
 */
final class LineEndingFilterStream extends ReplacingInputStream {
    LineEndingFilterStream(@NotNull InputStream input, @NotNull byte[] search, @NotNull byte[] replacement) {
        super(input, new SequenceMatcher(search), replacement);
    }
}
