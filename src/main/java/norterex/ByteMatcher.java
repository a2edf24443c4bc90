package norterex;

/**
 * Finds a byte sequence in a stream that is read byte by byte.
 */
public interface ByteMatcher {
    /**
     * @return whether the sequence ends with the byte at {@code inputPos}
     */
    boolean matches(int inputPos, byte inputByte);

    /** The number of bytes of the matched sequence. */
    int length();
}
