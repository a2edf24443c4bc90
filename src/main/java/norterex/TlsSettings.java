/*
 * Per-host settings that HTTPS connections ask for: credentials by id, trust, hostname and key
 * managers per client id, and whether a proxy must be skipped or used for a host and user.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Credentials, certificates and proxy rules of the HTTPS connections to one host.
 */
public interface TlsSettings {
    @NotNull
    Credentials createCredentials(@NotNull String id);

    @Nullable
    TrustManager createTrustManager(@NotNull String clientId, @NotNull BooleanFlag usage);

    @Nullable
    HostnameVerifier createHostnameVerifier(@NotNull String clientId);

    /**
     * Only delegates to createHostnameVerifier, so overriding that method changes both.
     */
    @Nullable
    default HostnameVerifier hostnameVerifier(@NotNull String clientId) {
        return createHostnameVerifier(clientId);
    }

    @Nullable
    KeyManager createKeyManager(@NotNull String clientId, @NotNull BooleanFlag usage);

    boolean isProxyIgnored(@NotNull String host, @Nullable String username);

    boolean isProxyRequired(@NotNull String host, @Nullable String username);
}
