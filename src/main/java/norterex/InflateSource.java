/*
 * Feeds compressed bytes from a ByteSource into an Inflater through an 8 KiB buffer, never past
 * the source size, and can add consumed bytes to a CRC32. start must run first, because it sets
 * the read position, the end bound and the checksum.
 */
package norterex;

import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

import org.jetbrains.annotations.Nullable;

class InflateSource implements InflaterInput {

    private final ByteSource source;
    private final byte[] buffer;
    private long position;
    private int length;
    private long end;

    @Nullable private CRC32 checksum;

    public InflateSource(ByteSource source) {
        this.source = source;
        buffer = new byte[8 * 1024];
    }

    @Override
    public boolean fillInput(Inflater inflater) throws IOException {
        int count = (int) Math.min(end - position, buffer.length);
        // The chunk is capped by the bytes left, the buffer size and length + 128; e.g. length 100
        // with plenty left reads 228 bytes.
        count = Math.min(length + 128, count);
        source.read(position, buffer, 0, count);
        inflater.setInput(buffer, 0, count);
        position += count;
        // False once position has reached end, since nothing was read.
        return count > 0;
    }

    @Override
    public void setInput(Inflater inflater) {
        // Handled already in fillInput().
    }

    @Override
    public void onBytesConsumed(long consumed) {
        if (checksum != null) {
            checksum.update(buffer, 0, (int) consumed);
        }
    }

    public void start(long offset, int length, @Nullable CRC32 checksum) {
        Assertions.assertTrue(length >= 0);
        this.position = offset;
        this.length = length;
        end = source.size();
        this.checksum = checksum;
    }
}
