/*
 * Wraps an input stream and writes each byte that is actually read to a trace stream as well.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Reads from the stream and copies everything read to the trace.
 */
class TracingInputStream extends InputStream {
  private final InputStream in;
  private final OutputStream trace;

  TracingInputStream(@NotNull InputStream in, @NotNull OutputStream trace) {
    this.in = in;
    this.trace = trace;
  }

  @Override
  public int read() throws IOException {
    final int b = in.read();
    // End of stream (-1) is not traced; only real bytes are copied.
    if (b >= 0) {
      trace.write(b);
    }
    return b;
  }

  @Override
  public int read(@NotNull byte[] b, int off, int len) throws IOException {
    final int count = in.read(b, off, len);
    // Only the count actually read is copied; a result of zero or -1 writes nothing to the trace.
    if (count > 0) {
      trace.write(b, off, count);
    }
    return count;
  }

  @Override
  public void close() throws IOException {
    // The trace stream is left open.
    in.close();
  }
}
