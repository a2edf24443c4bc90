package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads the text of one side of a diff: tells missing, binary and undecodable contents apart and finds the line
 * endings of the text.
 */
final class SideLoader {
    /**
     * Only the first 8000 bytes are searched for a NUL byte. A NUL further on does not make the
     * side binary.
     */
    private static final int BINARY_PROBE = 8000;

    @NotNull
    private final String content;
    @Nullable
    private final Charset charset;
    @NotNull
    private final SideText.Kind details;
    @NotNull
    private final LineEnding lineEnding;

    private SideLoader(@NotNull String content, @Nullable Charset charset, @NotNull SideText.Kind details, @NotNull LineEnding lineEnding) {
        this.content = content;
        this.charset = charset;
        this.details = details;
        this.lineEnding = lineEnding;
    }

    /**
     * @param reference turns the bytes into text
     * @param io        the content, null if the side does not exist
     * @param lineEnding the line ending of a text without line breaks, if known
     * @param converted the content as already read, if there is such
     * @param keepCr    whether a CR before LF is kept even if the EOL mode says otherwise
     * @param eolMode   0 to read the text as it is, else CRLF line ends are read as LF
     */
    @NotNull
    static SideLoader load(@NotNull WriteOptions reference, @Nullable StreamSource io, @Nullable LineEnding lineEnding,
                           @Nullable StreamSource converted, boolean keepCr, int eolMode, @NotNull CancelToken token) throws IOException, DiffException {
        // A missing side loads as empty text of kind MISSING. It keeps the caller's line ending,
        // or UNDEF when none is given.
        if (io == null) {
            return new SideLoader("", null, SideText.Kind.MISSING, lineEnding != null ? lineEnding : LineEnding.UNDEF);
        }
        final byte[] bytes;
        // The already converted content is read when there is one. Otherwise the raw stream is
        // read.
        try (InputStream in = (converted != null ? converted : io).openStream()) {
            bytes = in.readAllBytes();
        }
        // Cancellation is checked only once the whole content has been read into memory.
        if (token.isCancelled()) {
            throw new DiffException(new CancelledException());
        }
        for (int i = 0; i < Math.min(bytes.length, BINARY_PROBE); i++) {
            if (bytes[i] == 0) {
                return new SideLoader("", null, SideText.Kind.BINARY, LineEnding.UNDEF);
            }
        }
        // Line endings are taken from the raw bytes, before any CR is stripped, so a CRLF file
        // still reports CRLF. ISO-8859-1 maps each byte to one char, which keeps every '\r' and
        // '\n' in place.
        final LineEnding ending = lineEndingOf(new String(bytes, StandardCharsets.ISO_8859_1), lineEnding);
        // A CR before LF is removed only when an EOL mode is set and keepCr is false.
        final byte[] data = eolMode != 0 && !keepCr ? stripCr(bytes) : bytes;
        try (Reader reader = reference.createReader(new ByteArrayInputStream(data))) {
            final StringWriter text = new StringWriter(data.length);
            reader.transferTo(text);
            final String content = text.toString();
            // The charset is known only when the reader is an InputStreamReader. Otherwise it
            // stays null.
            final Charset charset = reader instanceof InputStreamReader streamReader ? Charset.forName(streamReader.getEncoding()) : null;
            return new SideLoader(content, charset, SideText.Kind.TEXT, ending);
        } catch (CharacterCodingException e) {
            final String content = new String(data, Charset.defaultCharset());
            return new SideLoader(content, null, SideText.Kind.CORRUPT, ending);
        }
    }

    @NotNull
    private static byte[] stripCr(@NotNull byte[] bytes) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // A CR is dropped only when an LF follows it directly. Lone and trailing CRs stay, so
            // "a\r\nb\r" becomes "a\nb\r".
            if (bytes[i] != '\r' || i + 1 >= bytes.length || bytes[i + 1] != '\n') {
                out.write(bytes[i]);
            }
        }
        return out.toByteArray();
    }

    @NotNull
    private static LineEnding lineEndingOf(@NotNull String text, @Nullable LineEnding fallback) {
        boolean lf = false;
        boolean crlf = false;
        // Only line feeds are counted. A lone CR is neither LF nor CRLF.
        for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
            if (i > 0 && text.charAt(i - 1) == '\r') {
                crlf = true;
            } else {
                lf = true;
            }
        }
        // Both kinds together give MIXED. Text with no line feed at all gives the fallback, or
        // UNDEF.
        return lf && crlf ? LineEnding.MIXED : crlf ? LineEnding.CRLF : lf ? LineEnding.LF : fallback != null ? fallback : LineEnding.UNDEF;
    }

    @NotNull
    String getContent() {
        return content;
    }

    @Nullable
    Charset getCharset() {
        return charset;
    }

    @NotNull
    SideText.Kind getDetails() {
        return details;
    }

    /** Whether the text may be edited and saved: only decoded text can be written back as it was read. */
    boolean isWritable() {
        return details == SideText.Kind.TEXT;
    }

    @NotNull
    LineEnding getLineEnding() {
        return lineEnding;
    }
}
