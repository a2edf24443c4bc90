/*
 * Filters a stream byte by byte. Each byte goes into a held-back window, and when the matcher
 * reports a match ending at that byte, the matched bytes are dropped in favour of a copy of the
 * replacement. Settled bytes wait in a ready queue that every read drains first.
 */
package norterex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

import org.jetbrains.annotations.NotNull;

/**
 * Replaces each byte sequence that the matcher finds in the stream.
 */
class ReplacingInputStream extends FilterInputStream {
    @NotNull
    private final ByteMatcher matcher;
    @NotNull
    private final byte[] replacement;
    // bytes read but held back while they may still start a match
    private final ArrayDeque<Byte> window = new ArrayDeque<>();
    private final ArrayDeque<Byte> ready = new ArrayDeque<>();
    private int position;

    ReplacingInputStream(@NotNull InputStream in, @NotNull ByteMatcher matcher, @NotNull byte[] replacement) {
        super(in);
        this.matcher = matcher;
        this.replacement = replacement.clone();
    }

    @Override
    public int read() throws IOException {
        while (ready.isEmpty()) {
            final int c = in.read();
            if (c < 0) {
                if (window.isEmpty()) {
                    return -1;
                }
                // At end of input the held-back bytes can no longer complete a match, so they pass
                // through unchanged.
                ready.addAll(window);
                window.clear();
                break;
            }
            final byte b = (byte) c;
            window.addLast(b);
            // position counts every source byte, so the matcher sees each byte's absolute offset.
            // On a match, the last length() bytes of the window are the matched ones.
            if (matcher.matches(position++, b)) {
                for (int i = 0; i < matcher.length() && !window.isEmpty(); i++) {
                    window.removeLast();
                }
                ready.addAll(window);
                window.clear();
                for (byte r : replacement) {
                    ready.addLast(r);
                }
            } else {
                // Holds back at most length() - 1 bytes. With length 3 and the bytes a b c d read
                // without a match, a and b become ready while c and d wait.
                while (window.size() > matcher.length() - 1) {
                    ready.addLast(window.removeFirst());
                }
            }
        }
        return ready.removeFirst() & 0xff;
    }

    @Override
    public int read(@NotNull byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int count = 0;
        while (count < len) {
            final int c = read();
            if (c < 0) {
                return count == 0 ? -1 : count;
            }
            b[off + count++] = (byte) c;
            // Stops instead of blocking once nothing is settled and the source reports no bytes
            // available.
            if (ready.isEmpty() && in.available() <= 0) {
                break;
            }
        }
        return count;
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
    public int available() {
        return ready.size();
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
