package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The issuer of repository certificates refused to certify a remote.
 */
public class CertificateRejectedException extends Exception {
    /**
     * The message must not be null; it is passed to Exception unchanged.
     */
    public CertificateRejectedException(@NotNull String message) {
        super(message);
    }
}
