/*
 * Wraps a byte array, here the signature header keyword that the commit and tag parsers share.
 */
package norterex;

final class RawBuffer {
    final byte[] data;

    public RawBuffer(byte[] data) {
        this.data = data;
    }
}
