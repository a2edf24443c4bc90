/*
 * Wraps an output stream and copies every write into a trace stream, writing to the real stream
 * first.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Writes to the stream and copies everything written to the trace.
 */
class TracingOutputStream extends OutputStream {
  private final OutputStream out;
  private final OutputStream trace;

  TracingOutputStream(@NotNull OutputStream out, @NotNull OutputStream trace) {
    this.out = out;
    this.trace = trace;
  }

  @Override
  public void write(int b) throws IOException {
    // Because the target is written first, a failing write throws before anything reaches the
    // trace.
    out.write(b);
    trace.write(b);
  }

  @Override
  public void write(@NotNull byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
    trace.write(b, off, len);
  }

  @Override
  public void flush() throws IOException {
    // Flush and close reach only the wrapped stream; the trace stream is neither flushed nor
    // closed here.
    out.flush();
  }

  @Override
  public void close() throws IOException {
    out.close();
  }
}
