/*
 * Represents a 160-bit object id as five 32-bit words and converts it to and from raw bytes,
 * hexadecimal text and an unsigned ordering. Static factories read words from a 20-byte buffer or
 * parse 40 hex characters, and all of them pass through ofWords, which returns null for the
 * all-zero value. As a result every instance holds at least one non-zero bit. Instances are
 * immutable, and equality, ordering, hex output and byte output all read the same five fields in
 * order from word0 to word4.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class Sha1Id implements ObjectId {
    private static final char[] hexDigits = {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * When all five words are zero this returns null instead of an instance, and every factory
     * here reports the zero id that way. For example, ofWords(0, 0, 0, 0, 1) gives an id whose
     * text ends in 1.
     */
    @Nullable static Sha1Id ofWords(int a, int b, int c, int d, int e) {
        if ((a | b | c | d | e) == 0) {
            return null;
        }
        return new Sha1Id(a, b, c, d, e);
    }

    @Nullable static Sha1Id fromRaw(byte[] buf, int offset) {
        return ofWords(
                BigEndianBytes.readInt(buf, offset),
                BigEndianBytes.readInt(buf, offset + 4),
                BigEndianBytes.readInt(buf, offset + 8),
                BigEndianBytes.readInt(buf, offset + 12),
                BigEndianBytes.readInt(buf, offset + 16));
    }

    /**
     * Although it takes a byte buffer, this parses hex text. The offsets step by 8 characters per
     * 32-bit word, so it covers 40 characters. An ArrayIndexOutOfBoundsException from the parser
     * becomes InvalidObjectIdException, and all-zero text still yields null.
     */
    @Nullable static Sha1Id fromRawChecked(byte[] buf, int offset) throws InvalidObjectIdException {
        try {
            return ofWords(
                    RawParser.parseHexInt(buf, offset),
                    RawParser.parseHexInt(buf, offset + 8),
                    RawParser.parseHexInt(buf, offset + 16),
                    RawParser.parseHexInt(buf, offset + 24),
                    RawParser.parseHexInt(buf, offset + 32));
        } catch (ArrayIndexOutOfBoundsException bad) {
            throw new InvalidObjectIdException();
        }
    }

    /**
     * Reports the all-zero id as an error through invalidNullId, so the result is never null.
     */
    @NotNull static Sha1Id readRawOrThrow(byte[] buf, int offset) throws InvalidObjectIdException {
        Sha1Id id = fromRawChecked(buf, offset);
        if (id == null) {
            throw InvalidObjectIdException.invalidNullId();
        }
        return id;
    }

    /**
     * Any length other than 40 is rejected before parsing. An IllegalArgumentException from the
     * ASCII conversion or the parse becomes InvalidObjectIdException. A 40-character all-zero
     * string returns null instead of throwing.
     */
    @Nullable static Sha1Id parse(@NotNull String s) throws InvalidObjectIdException {
        if (s.length() != 40) {
            throw new InvalidObjectIdException();
        }
        try {
            return fromRawChecked(BigEndianBytes.toAsciiBytes(s), 0);
        } catch (IllegalArgumentException bad) {
            throw new InvalidObjectIdException();
        }
    }

    /**
     * Compares 20 bytes from each buffer as unsigned values, so 0x80 sorts after 0x7f.
     */
    static int compareRaw(byte[] buf, int offset, byte[] buf2, int offset2) {
        return Arrays.compareUnsigned(
                buf, offset, offset + 20,
                buf2, offset2, offset2 + 20);
    }

    /**
     * copyTo writes word0 first and it supplies the first eight hex digits of name, while word4
     * comes last in both.
     */
    private final int word0;
    private final int word1;
    private final int word2;
    private final int word3;
    private final int word4;

    /**
     * Repeats the zero test from ofWords, the only caller of this private constructor.
     */
    private Sha1Id(int a, int b, int c, int d, int e) {
        Checks.check((a | b | c | d | e) != 0);
        this.word0 = a;
        this.word1 = b;
        this.word2 = c;
        this.word3 = d;
        this.word4 = e;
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
        if(!(o instanceof Sha1Id that)) {
            return false;
        }
        return this.word2 == that.word2 && this.word3 == that.word3 &&
               this.word4 == that.word4 && this.word0 == that.word0 &&
               this.word1 == that.word1;
    }

    /**
     * Only word1 is used here, and equal ids share every word, so the hash contract with equals
     * holds.
     */
    @Override
    public int hashCode() {
        return this.word1;
    }

    @Override
    public String name() {
        return new String(toHexChars());
    }

    @Override
    public int getHash() {
        return word0;
    }

    /**
     * Returns the top byte of word0, in the range 0 to 255. For word0 0xAB123456 the unsigned
     * shift leaves 0xAB, which is 171.
     */
    @Override
    public int getIndex() {
        return (word0 >>> 24) & 0xFF;
    }

    @Override
    public void copyTo(byte[] buf, int offset) {
        BigEndianBytes.writeInt(buf, offset, word0);
        BigEndianBytes.writeInt(buf, offset + 4, word1);
        BigEndianBytes.writeInt(buf, offset + 8, word2);
        BigEndianBytes.writeInt(buf, offset + 12, word3);
        BigEndianBytes.writeInt(buf, offset + 16, word4);
    }

    /**
     * Compares this id with 20 raw bytes at offset, one word at a time as unsigned values, and
     * stops at the first difference. A positive result means this id sorts after the bytes.
     */
    @Override
    public int prefixCompare(byte[] buf, int offset) {
        int a = Integer.compareUnsigned(word0, BigEndianBytes.readInt(buf, offset));
        if (a != 0) {
            return a;
        }

        int b = Integer.compareUnsigned(word1, BigEndianBytes.readInt(buf, offset + 4));
        if (b != 0) {
            return b;
        }

        int c = Integer.compareUnsigned(word2, BigEndianBytes.readInt(buf, offset + 8));
        if (c != 0) {
            return c;
        }

        int d = Integer.compareUnsigned(word3, BigEndianBytes.readInt(buf, offset + 12));
        if (d != 0) {
            return d;
        }

        return Integer.compareUnsigned(word4, BigEndianBytes.readInt(buf, offset + 16));
    }

    /**
     * Casting other to Sha1Id means an id of another kind throws ClassCastException. Words compare
     * unsigned, so an id whose first word is 0x80000000 sorts after one whose first word is
     * 0x7fffffff.
     */
    public int compareIds(@NotNull ObjectId other) {
        if(this == other) {
            return 0;
        }
        Sha1Id that = (Sha1Id) other;

        int a = Integer.compareUnsigned(word0, that.word0);
        if(a != 0) {
            return a;
        }

        int b = Integer.compareUnsigned(word1, that.word1);
        if(b != 0) {
            return b;
        }

        int c = Integer.compareUnsigned(word2, that.word2);
        if(c != 0) {
            return c;
        }

        int d = Integer.compareUnsigned(word3, that.word3);
        if(d != 0) {
            return d;
        }

        int e = Integer.compareUnsigned(word4, that.word4);
        if(e != 0) {
            return e;
        }

        return 0;
    }

    private char[] toHexChars() {
        char[] dest = new char[40];
        writeHexWord(word0, dest, 0);
        writeHexWord(word1, dest, 8);
        writeHexWord(word2, dest, 16);
        writeHexWord(word3, dest, 24);
        writeHexWord(word4, dest, 32);
        return dest;
    }

    /**
     * Fills eight characters from the right, writing the low nibble last and shifting the value
     * down four bits each step, so 0x1F becomes 0000001f.
     */
    private static void writeHexWord(int v, char[] dest, int offset) {
        int i = offset + 7;
        while(i >= offset) {
            dest[i--] = hexDigits[v & 0xF];
            v >>>= 4;
        }
    }

    /**
     * Casts to ObjectId here and to Sha1Id in compareIds, so any other type throws
     * ClassCastException.
     */
    @Override
    public int compareTo(@NotNull Object o) {
        return compareIds((ObjectId) o);
    }
}
