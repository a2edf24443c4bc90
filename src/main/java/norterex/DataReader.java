/*
 * Decodes big-endian values from a channel through a heap buffer that stays in read mode between
 * calls. The typed reads first call fill for their size, while readFully copies chunk by chunk and
 * refills whenever the buffer runs dry.
 */
package norterex;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

import org.jetbrains.annotations.NotNull;

/**
 * Reads big-endian values, as a {@link java.io.DataOutputStream} writes them, from a channel through a buffer.
 */
public final class DataReader {
    @NotNull
    private final ReadableByteChannel channel;
    @NotNull
    private final ByteBuffer buffer;

    public DataReader(@NotNull ReadableByteChannel channel, int bufferSize) {
        this.channel = channel;
        // At least 8 bytes, so fill always has room for a long after compacting.
        this.buffer = ByteBuffer.allocate(Math.max(bufferSize, 8));
        // Flipping the new buffer leaves nothing remaining, so the first read fills it.
        this.buffer.flip();
    }

    public void readFully(@NotNull byte[] target) throws IOException {
        int offset = 0;
        while (offset < target.length) {
            if (!buffer.hasRemaining()) {
                fill(1);
            }
            final int count = Math.min(buffer.remaining(), target.length - offset);
            buffer.get(target, offset, count);
            offset += count;
        }
    }

    public byte readByte() throws IOException {
        fill(1);
        return buffer.get();
    }

    public int readInt() throws IOException {
        fill(4);
        return buffer.getInt();
    }

    public long readLong() throws IOException {
        fill(8);
        return buffer.getLong();
    }

    // Makes at least the given number of bytes available in the buffer.
    private void fill(int needed) throws IOException {
        if (buffer.remaining() >= needed) {
            return;
        }
        // Compact shifts unread bytes to the front in write mode, so position counts the bytes
        // already available.
        buffer.compact();
        try {
            while (buffer.position() < needed) {
                if (channel.read(buffer) < 0) {
                    throw new EOFException();
                }
            }
        } finally {
            // Returns to read mode even when reading throws.
            buffer.flip();
        }
    }
}
