package norterex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Passes the content of a stream on and copies everything read into a second stream.
 */
final class TeeInputStream extends FilterInputStream {
    @NotNull
    private final OutputStream copy;

    TeeInputStream(@NotNull InputStream in, @NotNull OutputStream copy) {
        super(in);
        this.copy = copy;
    }

    @Override
    public int read() throws IOException {
        final int b = super.read();
        if (b >= 0) {
            copy.write(b);
        }
        return b;
    }

    @Override
    public int read(@NotNull byte[] b, int off, int len) throws IOException {
        final int count = super.read(b, off, len);
        if (count > 0) {
            copy.write(b, off, count);
        }
        return count;
    }

    @Override
    public long skip(long n) throws IOException {
        // skipped bytes must be copied as well
        final byte[] buffer = new byte[(int) Math.min(n, 8192)];
        final int count = read(buffer, 0, buffer.length);
        return Math.max(count, 0);
    }
}
