package norterex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a stream with each occurrence of a byte sequence replaced by another, e.g. CRLF line ends by LF.
 */
final class LineEndingFilterStream extends FilterInputStream {
    private static final int NONE = -2;

    @NotNull
    private final byte[] search;
    @NotNull
    private final byte[] replacement;
    @NotNull
    private final byte[] pending;
    private int pendingPos;
    private int pendingEnd;
    // a byte read ahead that did not continue a match and still has to go through the matching
    private int lookahead = NONE;

    LineEndingFilterStream(@NotNull InputStream input, @NotNull byte[] search, @NotNull byte[] replacement) {
        super(input);
        if (search.length == 0) {
            throw new IllegalArgumentException("Empty search sequence");
        }
        this.search = search.clone();
        this.replacement = replacement.clone();
        this.pending = new byte[Math.max(search.length, replacement.length)];
    }

    @Override
    public int read() throws IOException {
        while (true) {
            if (pendingPos < pendingEnd) {
                return pending[pendingPos++] & 0xFF;
            }
            final int b = nextByte();
            if (b != (search[0] & 0xFF)) {
                return b;
            }
            int matched = 1;
            while (matched < search.length) {
                final int c = nextByte();
                if (c != (search[matched] & 0xFF)) {
                    if (c >= 0) {
                        lookahead = c;
                    }
                    setPending(search, 1, matched - 1);
                    return b;
                }
                matched++;
            }
            setPending(replacement, 0, replacement.length);
        }
    }

    @Override
    public int read(@NotNull byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        int count = 0;
        while (count < length) {
            if (count > 0 && pendingPos >= pendingEnd && lookahead == NONE && in.available() <= 0) {
                break;
            }
            final int b = read();
            if (b < 0) {
                break;
            }
            buffer[offset + count++] = (byte) b;
        }
        return count == 0 ? -1 : count;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n && read() >= 0) {
            skipped++;
        }
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return pendingEnd - pendingPos;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    private int nextByte() throws IOException {
        if (lookahead != NONE) {
            final int b = lookahead;
            lookahead = NONE;
            return b;
        }
        return in.read();
    }

    private void setPending(@NotNull byte[] source, int from, int count) {
        System.arraycopy(source, from, pending, 0, count);
        pendingPos = 0;
        pendingEnd = count;
    }
}
