/*
 * Static helpers that read and write big-endian integers in byte arrays at a given offset, plus a
 * converter from strings to ASCII bytes. Reads build the value starting from the most significant
 * byte at offset. Writes fill from the last byte backward, shifting the value right by eight each
 * step. No method checks bounds, so an offset too near the array end throws
 * ArrayIndexOutOfBoundsException.
 */
package norterex;

/** For reading binary structures that use big-endian encoding */
public class BigEndianBytes {

    public static int readInt(byte[] buffer, int offset) {
        int ch1 = buffer[offset];
        int ch2 = buffer[offset + 1];
        int ch3 = buffer[offset + 2];
        int ch4 = buffer[offset + 3];
        // Only ch1 is left unmasked because its sign-extended bits fall above bit 31 after the
        // shift, so bytes FF 00 00 01 give -16777215.
        return (ch1 << 24) | ((ch2 & 0xFF) << 16) | ((ch3 & 0xFF) << 8) | (ch4 & 0xFF);
    }

    /**
     * Result lies in 0..4294967295, because the first byte is widened to long before shifting, so
     * FF FF FF FF gives 4294967295 rather than -1.
     */
    public static long readUnsignedInt(byte[] buffer, int offset) {
        int ch1 = buffer[offset + 1];
        int ch2 = buffer[offset + 2];
        int ch3 = buffer[offset + 3];
        // no sign extension due to & 0xFF
        return (long) (buffer[offset] & 0xFF) << 24 | (ch1 & 0xFF) << 16 | (ch2 & 0xFF) << 8 | (ch3 & 0xFF);
    }

    public static int readUnsignedShort(byte[] buffer, int offset) {
        // Result lies in 0..65535; bytes 01 02 give 258.
        return ((buffer[offset] & 0xFF) << 8) | (buffer[offset + 1] & 0xFF);
    }

    /**
     * Each char becomes one byte of the same value, so the result is as long as the string, and an
     * empty string gives an empty array.
     */
    public static byte[] toAsciiBytes(String chars) {
        byte[] ret = new byte[chars.length()];
        for (int i = ret.length -1; i >= 0; --i) {
            char ch = chars.charAt(i);
            // Any char above 127 aborts the whole conversion with an IllegalArgumentException that
            // has no message.
            if (ch > 127) {
                throw new IllegalArgumentException();
            }
            ret[i] = (byte) ch;
        }
        return ret;
    }

    /**
     * Inverse of readInt; writing 0x01020304 stores 01 02 03 04 at offset through offset+3.
     */
    public static void writeInt(byte[] buffer, int offset, int val) {
        buffer[offset + 3] = (byte) val;
        val = val >>> 8;
        buffer[offset + 2] = (byte)val;
        val = val >>> 8;
        buffer[offset + 1] = (byte)val;
        val = val >>> 8;
        buffer[offset ] = (byte)val;
    }

    /**
     * Every byte is masked before widening, so no sign bits leak; bytes 00 00 00 00 00 00 01 00
     * give 256.
     */
    public static long readLong(byte[] bytes, int offset) {
        return ((long) (bytes[offset] & 0xFF) << 56)
                | ((long) (bytes[offset + 1] & 0xFF) << 48)
                | ((long) (bytes[offset + 2] & 0xFF) << 40)
                | ((long) (bytes[offset + 3] & 0xFF) << 32)
                | ((long) (bytes[offset + 4] & 0xFF) << 24)
                | ((long) (bytes[offset + 5] & 0xFF) << 16)
                | ((long) (bytes[offset + 6] & 0xFF) << 8)
                | (bytes[offset + 7] & 0xFF);
    }

    /**
     * Inverse of readLong; overwrites the eight bytes from offset.
     */
    public static void writeLong(byte[] buffer, int offset, long val) {
        buffer[offset + 7] = (byte) val;
        val = val >>> 8;
        buffer[offset + 6] = (byte) val;
        val = val >>> 8;
        buffer[offset + 5] = (byte) val;
        val = val >>> 8;
        buffer[offset + 4] = (byte) val;
        val = val >>> 8;
        buffer[offset + 3] = (byte) val;
        val = val >>> 8;
        buffer[offset + 2] = (byte) val;
        val = val >>> 8;
        buffer[offset + 1] = (byte) val;
        val = val >>> 8;
        buffer[offset] = (byte) val;
    }

}
