package norterex;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * The log of an AI request written to a file; stays open when the streams that copy into it are closed.
 */
final class StreamLogOutput extends FilterOutputStream {
    StreamLogOutput(@NotNull OutputStream out) {
        super(out);
    }

    @Override
    public void write(byte @NotNull [] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        flush();
    }
}
