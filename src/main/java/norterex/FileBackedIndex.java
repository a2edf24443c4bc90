/*
 * Base for readers of an index file that is opened read-only, with its size taken once at open
 * time. Subclasses read raw bytes or fixed-width big-endian numbers at absolute offsets, all
 * through read(). read() uses positional channel reads, which leave the channel's own position
 * untouched. close() releases the channel and swallows any error.
 */
package norterex;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.jetbrains.annotations.NotNull;

/**
 * An index file read at random offsets; numbers are stored big-endian.
 */
abstract class FileBackedIndex implements AutoCloseable {

	@NotNull private final FileChannel channel;
	/**
	 * Captured when the file is opened; later growth of the file is not reflected.
	 */
	private final long length;

	protected FileBackedIndex(@NotNull Path file) throws IOException {
		channel = FileChannel.open(file, StandardOpenOption.READ);
		length = channel.size();
	}

	protected final long length() {
		return length;
	}

	protected final byte[] read(long offset, byte[] buffer, int start, int count) throws IOException {
		ByteBuffer target = ByteBuffer.wrap(buffer, start, count);
		long position = offset;
		// A positional read may return fewer bytes than requested, so it loops until the slice is
		// full. A negative count means the file ended before offset plus count, which is reported
		// as an EOFException.
		while (target.hasRemaining()) {
			int n = channel.read(target, position);
			if (n < 0)
				throw new EOFException("Unexpected end of index file at offset " + position);
			position += n;
		}
		return buffer;
	}

	protected final byte[] readBytes(long offset, int count) throws IOException {
		return read(offset, new byte[count], 0, count);
	}

	protected final int readInt(long offset) throws IOException {
		// A wrapped ByteBuffer reads big-endian by default, which matches the file's byte order.
		return ByteBuffer.wrap(readBytes(offset, 4)).getInt();
	}

	protected final long readLong(long offset) throws IOException {
		return ByteBuffer.wrap(readBytes(offset, 8)).getLong();
	}

	@Override
	public void close() {
		try {
			channel.close();
		}
		catch (IOException ignored) {
			// nothing left to release
		}
	}
}
