/*
 * Applies a Git binary delta to a base object, writing the rebuilt object into a preallocated
 * target. The delta opens with two base-128 varints, low 7 bits first: the base size and the
 * result size, both checked against lengthOf. Commands follow that either copy a range of the base
 * or insert literal bytes from the delta. Subclasses supply the length and copy primitives for one
 * storage type, and the two shared instances hold no state.
 */
package norterex;

public abstract class DeltaApplier {
    /**
     * Stateless, so both instances can be shared by all callers.
     */
    public static final DeltaApplier BYTE_ARRAY = new ByteArrayDelta();
    public static final DeltaApplier BYTE_BUFFER = new ByteBufferDelta();

    protected abstract int lengthOf(Object data);

    protected abstract void copyFromBase(Object base, int baseOffset, Object target, int targetOffset, int length);

    protected abstract void copyFromDelta(byte[] delta, int deltaOffset, Object target, int targetOffset, int length);

    // Skips the base size header and returns the result size stored in the delta.
    public static long readVarint(byte[] delta) {
        int pos = 0;

        // The empty body only advances pos past each byte of the base-size varint, including its
        // final byte without the high bit.
        while ((delta[pos++] & 0xFF & 0x80) != 0) {
        }

        long result = 0L;
        int shift = 0;
        int current;

        // Example: if the result size is encoded as 0x91 0x2E, the value is 17 | 46 << 7 = 5905.
        do {
            current = delta[pos++] & 0xFF;
            result |= (long) (current & 0x7F) << shift;
            shift += 7;
        } while ((current & 0x80) != 0);

        return result;
    }

    public final void applyDelta(Object base, byte[] delta, Object target) {
        int pos = 0;
        int baseSize = 0;
        int baseShift = 0;
        int current;

        do {
            current = delta[pos++] & 0xFF;
            baseSize |= (current & 0x7F) << baseShift;
            baseShift += 7;
        } while ((current & 0x80) != 0);

        // A base of the wrong size is rejected before anything is written to the target.
        if (lengthOf(base) != baseSize) {
            throw new IllegalArgumentException();
        }

        int resultSize = 0;
        int resultShift = 0;
        do {
            current = delta[pos++] & 0xFF;
            resultSize |= (current & 0x7F) << resultShift;
            resultShift += 7;
        } while ((current & 0x80) != 0);

        // The target must already have exactly the result size, since the copies write in place.
        if (lengthOf(target) != resultSize) {
            throw new IllegalArgumentException();
        }

        int targetPos = 0;

        while (pos < delta.length) {
            int command = delta[pos++] & 0xFF;
            // High bit set means copy from the base. Bits 0 to 3 say which offset bytes follow,
            // lowest first, and bits 4 to 6 say which size bytes follow; e.g. 0x91 is followed by
            // one offset byte and one size byte.
            if ((command & 0x80) != 0) {
                // copy a range of the base object
                int offset = 0;
                if ((command & 0x01) != 0)
                    offset = delta[pos++] & 0xFF;
                if ((command & 0x02) != 0)
                    offset |= (delta[pos++] & 0xFF) << 8;
                if ((command & 0x04) != 0)
                    offset |= (delta[pos++] & 0xFF) << 16;
                if ((command & 0x08) != 0)
                    offset |= (delta[pos++] & 0xFF) << 24;

                int size = 0;
                if ((command & 0x10) != 0) {
                    size = delta[pos++] & 0xFF;
                }
                if ((command & 0x20) != 0)
                    size |= (delta[pos++] & 0xFF) << 8;
                if ((command & 0x40) != 0)
                    size |= (delta[pos++] & 0xFF) << 16;
                // An encoded size of zero stands for 65536 bytes.
                if (size == 0)
                    size = 65536;

                copyFromBase(base, offset, target, targetPos, size);
                targetPos += size;
            } else if (command != 0) {
                // insert literal bytes from the delta
                copyFromDelta(delta, pos, target, targetPos, command);
                pos += command;
                targetPos += command;
            } else {
                throw new IllegalArgumentException();
            }
        }

    }
}
