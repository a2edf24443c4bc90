package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remembers the certificate fingerprints the user accepted for hosting servers whose certificates aren't trusted otherwise.
 */
public interface ServiceRegistry {
    @Nullable
    String getFingerprint(@NotNull String location);

    void setFingerprint(@NotNull String server, @NotNull String fingerprint);
}
