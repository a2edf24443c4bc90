/*
 * Holds one shared zero-length byte array to reuse instead of creating new empty arrays.
 */
package norterex;

final class ByteConstants {
    static final byte[] EMPTY = new byte[0];

    private ByteConstants() {
    }
}
