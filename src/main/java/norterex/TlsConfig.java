/*
 * Fixed TLS settings for one connection. It gives basic credentials from the stored user name and
 * password, and a new InteractiveTrustManager on each request built from the host slot, which
 * receives the certificate fingerprint from ConnectionContext. It also returns the preset key
 * manager, no hostname verifier of its own, and a proxy that is neither forced nor skipped for any
 * host.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TlsConfig implements TlsSettings {
    final String userName;
    final String password;
    final String host;
    final TrustStore trustStore;
    final UiContext proxy;
    final X509KeyManager keyManager;

    TlsConfig(
        final String username,
        final String password,
        final String host,
        final TrustStore trustStore,
        final UiContext proxyConfigurator,
        final X509KeyManager keyManager) {
        super();
        this.userName = username;
        this.password = password;
        this.host = host;
        this.trustStore = trustStore;
        this.proxy = proxyConfigurator;
        this.keyManager = keyManager;
    }

    @NotNull
    @Override
    public Credentials createCredentials(@NotNull final String id) {
        // The id is ignored, so every id gets the same credentials.
        return new BasicCredentials(userName, password);
    }

    @Override
    public TrustManager createTrustManager(
        @NotNull final String clientId,
        @NotNull final BooleanFlag usage) {
        // A new trust manager is made per call, and the usage flag is not passed to it.
        return new InteractiveTrustManager(host, clientId, true, trustStore, proxy);
    }

    @Nullable
    @Override
    public HostnameVerifier createHostnameVerifier(@NotNull final String clientId) {
        // Always null, so this class offers no hostname verifier.
        return null;
    }

    @Nullable
    @Override
    public KeyManager createKeyManager(
        @NotNull final String clientId,
        @NotNull final BooleanFlag usage) {
        // Null when the app had no client certificate path.
        return this.keyManager;
    }

    @Override
    public boolean isProxyIgnored(@NotNull final String host, final String username) {
        // Never skips the proxy, for any host or user.
        return false;
    }

    @Override
    public boolean isProxyRequired(@NotNull final String host, final String username) {
        // Never requires the proxy, for any host or user.
        return false;
    }
}
