/*
 * Holds the raw bytes of a commit's gpgsig header. fromBytes copies the array, so later changes to
 * the caller's array do not reach this object, and toString shows the bytes as US-ASCII text.
 */
package norterex;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

// The signature header ("gpgsig") of a signed commit.
public final class GpgSignature {
    @NotNull
    private final byte[] data;

    private GpgSignature(@NotNull byte[] data) {
        this.data = data;
    }

    @NotNull
    public static GpgSignature fromBytes(@NotNull byte[] data) {
        return new GpgSignature(data.clone());
    }

    @Override
    public String toString() {
        return new String(data, StandardCharsets.US_ASCII);
    }
}
