/*
 * Holds a 256-bit object id as four 64-bit words and supports the same operations as the 160-bit
 * id. It can be built from 32 raw bytes or from 64 hex characters, and it supports hex output,
 * copying out as bytes and unsigned ordering. Every factory passes through ofWords, which returns
 * null for the all-zero value, so each instance has a non-zero word. word0 holds the leading bits:
 * copyTo writes it first and it supplies the first 16 hex digits.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class Sha256Id implements ObjectId {
    private static final char[] hexDigits = {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Returns null when all four words are zero, so ofWords(0, 0, 0, 1) is the smallest id that
     * can exist.
     */
    @Nullable static Sha256Id ofWords(long a, long b, long c, long d) {
        if ((a | b | c | d) == 0) {
            return null;
        }
        return new Sha256Id(a, b, c, d);
    }

    /**
     * Reads 32 bytes from offset, eight for each word.
     */
    @Nullable static Sha256Id fromRaw(byte[] buf, int offset) {
        return ofWords(
                BigEndianBytes.readLong(buf, offset),
                BigEndianBytes.readLong(buf, offset + 8),
                BigEndianBytes.readLong(buf, offset + 16),
                BigEndianBytes.readLong(buf, offset + 24));
    }

    /**
     * Parses text, stepping the offset by 16 characters per 64-bit word to cover 64 characters. An
     * ArrayIndexOutOfBoundsException from the parser becomes InvalidObjectIdException.
     */
    @Nullable static Sha256Id fromRawChecked(byte[] buf, int offset) throws InvalidObjectIdException {
        try {
            return ofWords(
                    RawParser.parseHexLong(buf, offset),
                    RawParser.parseHexLong(buf, offset + 16),
                    RawParser.parseHexLong(buf, offset + 32),
                    RawParser.parseHexLong(buf, offset + 48));
        } catch (ArrayIndexOutOfBoundsException bad) {
            throw new InvalidObjectIdException();
        }
    }

    @NotNull static Sha256Id readRawOrThrow(byte[] buf, int offset) throws InvalidObjectIdException {
        Sha256Id id = fromRawChecked(buf, offset);
        if (id == null) {
            throw InvalidObjectIdException.invalidNullId();
        }
        return id;
    }

    /**
     * Requires exactly 64 characters before parsing. All-zero text returns null instead of
     * throwing.
     */
    @Nullable static Sha256Id parse(@NotNull String s) throws InvalidObjectIdException {
        if (s.length() != 64) {
            throw new InvalidObjectIdException();
        }
        try {
            return fromRawChecked(BigEndianBytes.toAsciiBytes(s), 0);
        } catch (IllegalArgumentException bad) {
            throw new InvalidObjectIdException();
        }
    }

    /**
     * Compares 32 bytes from each buffer as unsigned values.
     */
    static int compareRaw(byte[] buf, int offset, byte[] buf2, int offset2) {
        return Arrays.compareUnsigned(
                buf, offset, offset + 32,
                buf2, offset2, offset2 + 32);
    }

    private final long word0;
    private final long word1;
    private final long word2;
    private final long word3;

    private Sha256Id(long a, long b, long c, long d) {
        Checks.check((a | b | c | d) != 0);
        this.word0 = a;
        this.word1 = b;
        this.word2 = c;
        this.word3 = d;
    }

    @Override
    public String toString() {
        return name();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(!(o instanceof Sha256Id that)) {
            return false;
        }
        return this.word2 == that.word2 && this.word3 == that.word3 &&
               this.word0 == that.word0 && this.word1 == that.word1;
    }

    /**
     * Returns the high 32 bits of word0, so word0 0x0123456789ABCDEF gives 0x01234567. Equal ids
     * share word0, so this is consistent with equals.
     */
    @Override
    public int hashCode() {
        return (int) (this.word0 >>> 32);
    }

    @Override
    public String name() {
        return new String(toHexChars());
    }

    /**
     * Keeps only the low 16 bits of word0, a value from 0 to 65535. For 0x0123456789ABCDEF that
     * gives 0xCDEF.
     */
    @Override
    public int getHash() {
        return (int) (word0 & 0xFFFF);
    }

    @Override
    public int getIndex() {
        // Returns the top byte of word0, from 0 to 255, which is 0x01 for the example above.
        return ((int) (word0 >>> 56)) & 0xFF;
    }

    @Override
    public void copyTo(byte[] buf, int offset) {
        BigEndianBytes.writeLong(buf, offset, word0);
        BigEndianBytes.writeLong(buf, offset + 8, word1);
        BigEndianBytes.writeLong(buf, offset + 16, word2);
        BigEndianBytes.writeLong(buf, offset + 24, word3);
    }

    /**
     * Uses the same unsigned word-by-word comparison as compareIds, but against 32 raw bytes at
     * offset read as longs. A positive result means this id is greater.
     */
    @Override
    public int prefixCompare(byte[] buf, int offset) {
        int a = Long.compareUnsigned(word0, BigEndianBytes.readLong(buf, offset));
        if (a != 0) {
            return a;
        }

        int b = Long.compareUnsigned(word1, BigEndianBytes.readLong(buf, offset + 8));
        if (b != 0) {
            return b;
        }

        int c = Long.compareUnsigned(word2, BigEndianBytes.readLong(buf, offset + 16));
        if (c != 0) {
            return c;
        }

        return Long.compareUnsigned(word3, BigEndianBytes.readLong(buf, offset + 24));
    }

    /**
     * Throws ClassCastException when other is not a Sha256Id.
     */
    public int compareIds(@NotNull ObjectId other) {
        if(this == other) {
            return 0;
        }
        Sha256Id that = (Sha256Id) other;

        int a = Long.compareUnsigned(word0, that.word0);
        if(a != 0) {
            return a;
        }

        int b = Long.compareUnsigned(word1, that.word1);
        if(b != 0) {
            return b;
        }

        int c = Long.compareUnsigned(word2, that.word2);
        if(c != 0) {
            return c;
        }

        int d = Long.compareUnsigned(word3, that.word3);
        if(d != 0) {
            return d;
        }

        return 0;
    }

    private char[] toHexChars() {
        char[] dest = new char[64];
        writeHexWord(word0, dest, 0);
        writeHexWord(word1, dest, 16);
        writeHexWord(word2, dest, 32);
        writeHexWord(word3, dest, 48);
        return dest;
    }

    /**
     * Writes 16 hex digits from right to left, starting with the low nibble, so 0xAB becomes
     * fourteen zeros followed by ab.
     */
    private static void writeHexWord(long v, char[] dest, int offset) {
        int i = offset + 15;
        while(i >= offset) {
            dest[i--] = hexDigits[(int) (v & 0xF)];
            v >>>= 4;
        }
    }

    @Override
    public int compareTo(@NotNull Object o) {
        return compareIds((ObjectId) o);
    }
}
