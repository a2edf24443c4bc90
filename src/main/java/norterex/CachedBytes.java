/*
 * Holds a byte array and an offset into it; DeltaBaseCache stores and returns these.
 */
package norterex;

public class CachedBytes {

    public final byte[] data;
    public final int offset;

    CachedBytes(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }

}
