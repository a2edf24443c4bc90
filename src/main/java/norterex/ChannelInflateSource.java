/*
 * Feeds compressed input to an Inflater from a seekable channel through one reusable heap buffer
 * of 65536 bytes by default. setInput gives that buffer to the inflater, which reads from it in
 * place and moves its position. fillInput refills the buffer from the channel only when it is
 * empty.
 */
package norterex;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.util.zip.Inflater;

public class ChannelInflateSource implements InflaterInput {
    private final ByteBuffer buffer;
    private SeekableByteChannel channel;

    public ChannelInflateSource() {
        this(65536);
    }

    ChannelInflateSource(int defaultCapacity) {
        buffer = ByteBuffer.allocate(defaultCapacity);
    }

    @Override
    public void setInput(Inflater inflater) {
        inflater.setInput(buffer);
    }

    @Override
    public boolean fillInput(Inflater inflater) throws IOException {
        // Refill from the channel only once the inflater has drained the buffer
        if (!buffer.hasRemaining()) {
            buffer.clear();
            // At the end of the channel nothing is added, so after flip the buffer stays empty and
            // false is returned.
            channel.read(buffer);
            buffer.flip();
        }

        return buffer.hasRemaining();
    }

    @Override
    public void onBytesConsumed(long amount) {}

    public void setChannel(SeekableByteChannel channel) {
        this.channel = channel;
        // Clear then flip leaves position and limit at zero, so the buffer starts empty and the
        // first fillInput reads from the new channel.
        buffer.clear();
        buffer.flip();
    }
}
