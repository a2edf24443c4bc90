/*
 * Holds the TLS connection spec used towards hosting servers and builds an SSLContext from the
 * given key and trust managers.
 */
package norterex;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.ConnectionSpec;

import org.jetbrains.annotations.NotNull;

final class SslSupport {
    /** The TLS versions and cipher suites used towards hosting servers. */
    static final ConnectionSpec DEFAULT_CONFIG = ConnectionSpec.MODERN_TLS;

    private SslSupport() {
    }

    @NotNull
    static SSLContext createContext(@NotNull KeyManager[] keyManagers, @NotNull TrustManager[] trustManagers) {
        try {
            final SSLContext context = SSLContext.getInstance("TLS");
            // An empty array becomes null, which SSLContext.init takes as the platform's default
            // key or trust managers, not as none.
            context.init(keyManagers.length > 0 ? keyManagers : null, trustManagers.length > 0 ? trustManagers : null, new SecureRandom());
            return context;
        } catch (GeneralSecurityException e) {
            // Callers never handle a checked exception: a missing TLS algorithm or a failing init
            // surfaces as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
