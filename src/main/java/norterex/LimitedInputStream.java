/*
 * Wraps a stream and counts the bytes read or skipped through it, throwing DiffSizeExceeded once
 * the total passes the limit. Reading exactly limit bytes is allowed.
 */
package norterex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

// Fails with DiffSizeExceeded once more than the limit has been read.
class LimitedInputStream extends FilterInputStream {
	private final long limit;
	private long read;

	LimitedInputStream(@NotNull InputStream in, long limit) {
		super(in);
		this.limit = limit;
	}

	@Override
	public int read() throws IOException {
		final int b = super.read();
		// The -1 returned at end of stream is not counted.
		if (b >= 0) {
			count(1);
		}
		return b;
	}

	@Override
	public int read(@NotNull byte[] b, int off, int len) throws IOException {
		final int n = super.read(b, off, len);
		if (n > 0) {
			count(n);
		}
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		final long skipped = super.skip(n);
		count(skipped);
		return skipped;
	}

	private void count(long n) throws DiffSizeExceeded {
		read += n;
		if (read > limit) {
			// When this throws, the bytes that passed the limit are already in the caller's
			// buffer.
			throw new DiffSizeExceeded(limit);
		}
	}
}
