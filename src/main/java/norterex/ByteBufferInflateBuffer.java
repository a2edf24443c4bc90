/*
 * Lets an Inflater write output straight into a ByteBuffer, whose position tracks progress, so
 * available reports the space left before the limit.
 */
package norterex;

import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ByteBufferInflateBuffer implements InflateBuffer {
    private ByteBuffer buffer;

    @Override
    public int inflateInto(Inflater inflater) throws DataFormatException {
        return inflater.inflate(buffer);
    }

    @Override
    public int available() {
        return buffer.remaining();
    }

    public void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }
}
