/*
 * Turns text into a short fixed-length id: the SHA-256 of its UTF-8 bytes, with the first 8 bytes
 * read as an unsigned number and written as 11 base-62 characters.
 */
package norterex;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jetbrains.annotations.NotNull;

public final class HashUtils {
    private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final int LENGTH = 11;

    private HashUtils() {
    }

    /** The first 64 bits of the SHA-256 hash of the text, as 11 base-62 digits. */
    @NotNull
    public static String hashOf(@NotNull String text) {
        final byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // The leading zero byte keeps BigInteger from reading the 8 bytes as negative, so the
        // value lies in 0 to 2^64-1, which 11 base-62 digits cover because 62^11 exceeds 2^64.
        final byte[] head = new byte[9];
        System.arraycopy(digest, 0, head, 1, 8);
        BigInteger value = new BigInteger(head);
        final BigInteger base = BigInteger.valueOf(DIGITS.length());
        final char[] chars = new char[LENGTH];
        // Digits fill from the right, and places left over become '0'; for example, the value 63
        // gives "00000000011".
        for (int i = LENGTH - 1; i >= 0; i--) {
            final BigInteger[] division = value.divideAndRemainder(base);
            chars[i] = DIGITS.charAt(division[1].intValue());
            value = division[0];
        }
        return new String(chars);
    }
}
