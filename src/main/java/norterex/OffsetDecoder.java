/*
 * Decodes a variable-length offset into value, reading big-endian 7-bit groups from the source,
 * and returns the position after the last byte read.
 */
package norterex;

import java.io.IOException;

class OffsetDecoder {
    public long value;

    final ByteSource source;

    OffsetDecoder(ByteSource source) {
        this.source = source;
    }

    public long readOffsetDelta(long position) throws IOException {
        long offset = position;
        int c = source.read(offset++) & 0xff;
        value = c & 0x7f;
        while ((c & 0x80) != 0) {
            // Adding one before each shift keeps the encodings from overlapping: bytes 0x80 0x00
            // give (0+1)<<7 = 128, not 0.
            value++;
            c = source.read(offset++) & 0xff;
            value <<= 7;
            value += c & 0x7f;
        }
        return offset;
    }
}
