/*
 * Lets an Inflater write its output into a region of a byte array. wrap sets the array, start
 * offset and length, and each inflateInto call moves that region forward.
 */
package norterex;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ByteArrayInflateBuffer implements InflateBuffer {
    private byte[] data;
    private int offset;
    private int remaining;

    @Override
    public int inflateInto(Inflater inflater) throws DataFormatException {
        int inflate = inflater.inflate(data, offset, remaining);

        // For example, offset 10 and remaining 100 with 30 bytes inflated gives offset 40 and
        // remaining 70, so the next call continues right after this output.
        offset += inflate;
        remaining -= inflate;
        return inflate;
    }

    @Override
    public int available() {
        return remaining;
    }

    public void wrap(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        remaining = length;
    }
}
