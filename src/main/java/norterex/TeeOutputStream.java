/*
 * Sends every write and flush to two streams, first then second; an exception from the first
 * stream ends the call before the second sees the data.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Writes everything to two streams.
 */
public final class TeeOutputStream extends OutputStream {
    @NotNull
    private final OutputStream first;
    @NotNull
    private final OutputStream second;

    public TeeOutputStream(@NotNull OutputStream first, @NotNull OutputStream second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void write(int b) throws IOException {
        first.write(b);
        second.write(b);
    }

    @Override
    public void write(byte @NotNull [] b, int off, int len) throws IOException {
        first.write(b, off, len);
        second.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        first.flush();
        second.flush();
    }

    @Override
    public void close() throws IOException {
        // The finally closes the second stream even when closing the first throws; if both throw,
        // the exception from the second is the one that propagates.
        try {
            first.close();
        } finally {
            second.close();
        }
    }
}
