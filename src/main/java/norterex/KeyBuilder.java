package norterex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a compact key from a sequence of strings: the SHA-1 hash of the strings, each ended by a zero byte.
 */
public final class KeyBuilder {
    @NotNull
    private final MessageDigest digest;

    private KeyBuilder(@NotNull MessageDigest digest) {
        this.digest = digest;
    }

    @NotNull
    public static KeyBuilder create() {
        try {
            return new KeyBuilder(MessageDigest.getInstance("SHA-1"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @NotNull
    public KeyBuilder append(@NotNull String part) {
        digest.update(part.getBytes(StandardCharsets.UTF_8));
        digest.update((byte) 0);
        return this;
    }

    @NotNull
    public String build() {
        return HexFormat.of().formatHex(digest.digest());
    }
}
