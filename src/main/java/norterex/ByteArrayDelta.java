/*
 * Implements the DeltaApplier copy hooks for byte arrays: base and target are cast to byte[], a
 * length is the array length, and copies use System.arraycopy.
 */
package norterex;

class ByteArrayDelta extends DeltaApplier {
    protected int arrayLength(byte[] data) {
        return data.length;
    }

    public void copyBytes(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
        System.arraycopy(source, sourceOffset, target, targetOffset, length);
    }

    @Override
    public void copyFromDelta(byte[] delta, int deltaOffset, Object target, int targetOffset, int length) {
        this.copyBytes(delta, deltaOffset, (byte[]) target, targetOffset, length);
    }

    @Override
    public void copyFromBase(Object base, int baseOffset, Object target, int targetOffset, int length) {
        this.copyBytes((byte[]) base, baseOffset, (byte[]) target, targetOffset, length);
    }

    @Override
    protected int lengthOf(Object data) {
        // Anything other than a byte[] fails here with a ClassCastException.
        return this.arrayLength((byte[]) data);
    }
}
