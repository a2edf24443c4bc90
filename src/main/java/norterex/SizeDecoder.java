/*
 * Decodes a size whose low 4 bits come from the first byte and whose later 7-bit groups come from
 * the source, and returns the offset after them.
 */
package norterex;

import java.io.IOException;

class SizeDecoder {

    public long value;

    final ByteSource source;

    SizeDecoder(ByteSource source) {
        this.source = source;
    }

    public long readSizeVarint(int first, long offset) throws IOException {
        int c = first;
        value = c & 0xf;
        int shift = 4;
        while ((c & 0x80) != 0) {
            c = source.read(offset++) & 0xff;
            // First byte 0x95 followed by 0x03 gives 5 + (3 << 4) = 53.
            value += (long) (c & 0x7f) << shift;
            shift += 7;
        }
        return offset;
    }
}
