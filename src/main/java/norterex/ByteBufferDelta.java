/*
 * Implements the DeltaApplier copy hooks for ByteBuffers, using absolute get and put one byte at a
 * time, so no buffer's position moves. The length of a buffer is its limit, not its capacity, so a
 * target's limit must equal the expected result size.
 */
package norterex;

import java.nio.ByteBuffer;

class ByteBufferDelta extends DeltaApplier {
    protected int bufferLimit(ByteBuffer buffer) {
        return buffer.limit();
    }

    /**
     * Indexes are absolute, so an index past the limit throws IndexOutOfBoundsException partway
     * through, after the earlier bytes have already been written.
     */
    public void copyBuffer(ByteBuffer source, int sourceOffset, ByteBuffer target, int targetOffset, int length) {
        for (int i = 0; i < length; i++) {
            int targetIndex = targetOffset + i;
            int sourceIndex = sourceOffset + i;
            target.put(targetIndex, source.get(sourceIndex));
        }

    }

    public void copyFromArray(byte[] source, int sourceOffset, ByteBuffer target, int targetOffset, int length) {
        for (int i = 0; i < length; i++) {
            int targetIndex = targetOffset + i;
            int sourceIndex = sourceOffset + i;
            target.put(targetIndex, source[sourceIndex]);
        }
    }

    @Override
    public void copyFromDelta(byte[] delta, int deltaOffset, Object target, int targetOffset, int length) {
        this.copyFromArray(delta, deltaOffset, (ByteBuffer) target, targetOffset, length);
    }

    @Override
    public void copyFromBase(Object base, int baseOffset, Object target, int targetOffset, int length) {
        this.copyBuffer((ByteBuffer) base, baseOffset, (ByteBuffer) target, targetOffset, length);
    }

    @Override
    protected int lengthOf(Object data) {
        return this.bufferLimit((ByteBuffer) data);
    }
}
