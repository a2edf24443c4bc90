/*
 * Wraps a stream with a byte limit. The write that first goes over the limit still reaches the
 * wrapped stream; later writes are dropped. For example, with a limit of 10 and 8 bytes written, a
 * 5-byte write is passed on and sets the flag, since 8 + 5 > 10.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

// Drops further output once the limit is exceeded and reports this as cancellation.
class LimitedOutputStream extends OutputStream implements CancelToken {
	private final OutputStream out;
	private final int limit;
	private long written;
	/**
	 * Volatile, so a cancellation check from another thread sees the overflow.
	 */
	private volatile boolean overflowed;

	public LimitedOutputStream(OutputStream out, int limit) {
		this.out = out;
		this.limit = limit;
	}

	@Override
	public boolean isCancelled() {
		return overflowed;
	}

	@Override
	public void setCancelled(boolean cancelled) { /* NOOP */ }

	@Override
	public void write(int b) throws IOException {
		if (overflowed) return;
		out.write(b);
		checkLimit(1);
		written++;
	}

	@Override
	public void write(@NotNull byte[] b, int off, int len) throws IOException {
		if(overflowed) return;
		out.write(b, off, len);
		checkLimit(len);
		written += len;
	}

	@Override
	public void write(@NotNull byte[] b) throws IOException {
		if(overflowed) return;
		out.write(b);
		checkLimit(b.length);
		written += b.length;
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void close() throws IOException {
		out.close();
	}

	private void checkLimit(int bytesWritten) {
		if (written + bytesWritten > limit) {
			overflowed = true;
		}
	}

}
