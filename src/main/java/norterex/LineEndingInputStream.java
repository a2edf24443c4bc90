package norterex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a stream with each occurrence of one byte sequence replaced by another, e.g. CRLF by LF.
 */
final class LineEndingInputStream extends FilterInputStream {
	@NotNull
	private final byte[] from;
	@NotNull
	private final byte[] to;
	// bytes read ahead that did not complete the sequence, or the replacement, still to be returned
	private byte[] pending = new byte[0];
	private int pendingPos;
	// bytes read ahead that must be scanned again for the sequence
	private byte[] unread = new byte[0];
	private int unreadPos;

	/**
	 * from must not be empty, because read() compares against its first byte.
	 */
	LineEndingInputStream(@NotNull InputStream in, @NotNull byte[] from, @NotNull byte[] to) {
		super(in);
		this.from = from;
		this.to = to;
	}

	private int readIn() throws IOException {
		// Bytes to be scanned again come before new input, so the order of the stream is kept.
		return unreadPos < unread.length ? unread[unreadPos++] & 0xff : in.read();
	}

	@Override
	public int read() throws IOException {
		if (pendingPos < pending.length) {
			return pending[pendingPos++] & 0xff;
		}
		final int b = readIn();
		// At end of stream, or for a byte that cannot start the sequence, the byte passes through
		// unchanged.
		if (b < 0 || b != (from[0] & 0xff)) {
			return b;
		}
		final byte[] buffer = new byte[from.length];
		buffer[0] = (byte) b;
		int length = 1;
		while (length < from.length) {
			final int next = readIn();
			// At end of stream a partial sequence is returned as read.
			if (next < 0) {
				break;
			}
			buffer[length++] = (byte) next;
			if (next != (from[length - 1] & 0xff)) {
				// On a mismatch only the first byte is given out. The rest, including the
				// mismatching byte, is scanned again so that an overlapping start is found. For
				// example, CR CR LF with CRLF to LF gives CR LF.
				final byte[] rest = new byte[length - 1 + unread.length - unreadPos];
				System.arraycopy(buffer, 1, rest, 0, length - 1);
				System.arraycopy(unread, unreadPos, rest, length - 1, unread.length - unreadPos);
				unread = rest;
				unreadPos = 0;
				length = 1;
				break;
			}
		}
		if (length == from.length && Arrays.equals(buffer, from)) {
			pending = to;
		} else {
			pending = Arrays.copyOf(buffer, length);
		}
		pendingPos = 0;
		// With an empty replacement, this reads on past the removed sequence.
		return read();
	}

	@Override
	public int read(@NotNull byte[] b, int off, int len) throws IOException {
		int count = 0;
		while (count < len) {
			final int c = read();
			if (c < 0) {
				// Returns -1 only when nothing was read.
				return count == 0 ? -1 : count;
			}
			b[off + count++] = (byte) c;
		}
		return count;
	}

	@Override
	public int available() {
		// Counts only the buffered bytes, not those of the underlying stream.
		return pending.length - pendingPos + unread.length - unreadPos;
	}

	@Override
	public boolean markSupported() {
		// Read-ahead bytes cannot be put back, so mark and reset are not supported.
		return false;
	}
}
