/*
 * Holds per-object state for commit and tag header parsing: the message, an optional GPG signature
 * and the declared text encoding. setObject must be called before each object to reset these, with
 * UTF-8 as the default encoding. parseHeader then handles one header line per call and returns the
 * offset at which parsing continues; it reads encoding and signature headers and skips all others.
 */
package norterex;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitState {
    @NotNull
    private final RawBuffer raw;
    @Nullable
    protected String message;
    @Nullable
    protected GpgSignature gpgSignature;
    protected Charset encoding;
    protected GitObject object;

    public CommitState(@NotNull RawBuffer raw) {
        this.raw = raw;
    }

    protected int parseHeader(byte first, byte[] data, int pos, ObjectId id) throws CorruptObjectException, InvalidObjectIdException {
        int valueStart;
        // Byte 101 is 'e'; testing the first byte before the full prefix match skips most lines
        // cheaply.
        if (first == 101 && (valueStart = RawParser.matchPrefix(data, pos, CommitParser.ENCODING_PREFIX)) >= 0) {
            pos = RawParser.lineEnd(data, pos);
            // The -1 leaves out the last byte of the line, so the newline is not part of the
            // charset name.
            String charsetName = new String(data, valueStart, pos - valueStart - 1, StandardCharsets.UTF_8);

            try {
                this.encoding = Charset.forName(charsetName);
            } catch (UnsupportedCharsetException | IllegalCharsetNameException e) {
                // An unknown or malformed name maps to InvalidCharset, so parsing goes on rather
                // than failing here.
                this.encoding = InvalidCharset.INSTANCE;
            }
        } else if (first == 103 && (valueStart = RawParser.matchPrefix(data, pos, this.raw.data)) >= 0) {
            // The signature value can run over several lines, so its end is found with
            // findHeaderEnd and only then is the rest of the line skipped.
            pos = RawParser.findHeaderEnd(data, valueStart);
            this.gpgSignature = GpgSignature.fromBytes(Arrays.copyOfRange(data, valueStart, pos));
            pos = RawParser.lineEnd(data, pos);
        } else {
            pos = RawParser.lineEnd(data, pos);
        }

        return pos;
    }

    protected void setObject(@NotNull GitObject object) {
        this.object = object;
        this.message = null;
        this.gpgSignature = null;
        this.encoding = StandardCharsets.UTF_8;
    }
}
