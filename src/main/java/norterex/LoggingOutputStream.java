/*
 * Tees output: each write and flush goes first to the wrapped stream and then to the log stream,
 * and close closes both.
 */
package norterex;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Copies all bytes written to the wrapped stream to a log stream.
 */
public final class LoggingOutputStream extends FilterOutputStream {
    @NotNull
    private final OutputStream log;

    public LoggingOutputStream(@NotNull OutputStream out, @NotNull OutputStream log) {
        super(out);
        this.log = log;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        log.write(b);
    }

    @Override
    public void write(byte @NotNull [] b, int off, int len) throws IOException {
        out.write(b, off, len);
        log.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
        log.flush();
    }

    @Override
    public void close() throws IOException {
        try {
            // super.close also flushes both streams through the overridden flush, and the finally
            // closes log even if that fails.
            super.close();
        } finally {
            log.close();
        }
    }
}
