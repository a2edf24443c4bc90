/*
 * Wraps an input stream and writes every byte it delivers to a second output stream, flushing
 * after each read so the log keeps pace with the reader. Skips are done as reads, so skipped bytes
 * reach the log as well, and closing closes both streams.
 */
package norterex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Copies all bytes read from the wrapped stream to a log stream.
 */
public final class LoggingInputStream extends FilterInputStream {
    @NotNull
    private final OutputStream log;

    public LoggingInputStream(@NotNull InputStream in, @NotNull OutputStream log) {
        super(in);
        this.log = log;
    }

    @Override
    public int read() throws IOException {
        final int b = super.read();
        // End of stream (-1) writes nothing to the log.
        if (b >= 0) {
            log.write(b);
            log.flush();
        }
        return b;
    }

    @Override
    public int read(byte @NotNull [] b, int off, int len) throws IOException {
        final int count = super.read(b, off, len);
        if (count > 0) {
            log.write(b, off, count);
            log.flush();
        }
        return count;
    }

    @Override
    public long skip(long n) throws IOException {
        // Skips by reading, so the skipped bytes are logged too: at most 8192 per call, and end of
        // stream counts as 0 skipped. The inherited read(byte[]) ends up in the logging read
        // above.
        return Math.max(0, read(new byte[(int) Math.min(n, 8192)]));
    }

    @Override
    public boolean markSupported() {
        // A reset would deliver bytes again and log them twice.
        return false;
    }

    @Override
    public void close() throws IOException {
        // The log is closed even when closing the wrapped stream throws.
        try {
            super.close();
        } finally {
            log.close();
        }
    }
}
