/*
 * Holds the settings for one GitHub host and builds clients from them. The full constructor builds
 * a GraphQL service once. A REST connection and a proxy connection factory are created fresh on
 * each request. Both the service and the REST connection get their TLS settings from
 * createTlsConfig. The two-argument constructor fills only the proxy settings and UI context, so
 * on such an instance getService returns null and the methods that read the app config throw
 * NullPointerException.
 */
package norterex;

import java.nio.file.Path;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConnectionContext {
    private final OAuthApp config;
    private final String hostName;
    private final ProxySettings factory;
    private final TrustStore keyStore;
    @NotNull
    private final UsageStats jsonMapper;
    private final UiContext proxy;
    private final GitHubGraphQlService service;

    public ConnectionContext(
        @NotNull final OAuthApp config,
        @NotNull final String hostName,
        @Nullable final Consumer<String> userName,
        @NotNull final ProxySettings client,
        @NotNull final TrustStore trustStore,
        @NotNull final UsageStats jsonMapper,
        @NotNull final Executor executor,
        @Nullable final UiContext proxy) throws ServiceException {
        // Same as the full constructor, with no error callback.
        this(config, hostName, userName, client, trustStore, jsonMapper, executor, proxy, null);
    }

    public ConnectionContext(
        @NotNull final OAuthApp config,
        @NotNull final String hostName,
        @Nullable final Consumer<String> userName,
        @NotNull final ProxySettings factory,
        @NotNull final TrustStore keyStore,
        @NotNull final UsageStats jsonMapper,
        @NotNull final Executor executor,
        @Nullable final UiContext proxy,
        @Nullable final Runnable callOnError) throws ServiceException {
        super();
        this.config = config;
        this.hostName = hostName;
        this.factory = factory;
        this.keyStore = keyStore;
        this.jsonMapper = jsonMapper;
        this.proxy = proxy;

        // The API URL, as text, is the service's endpoint, and the host name is passed both as the
        // second argument and as the token argument.
        final var host = config.getApiUrl().toString();
        final var token = hostName;

        // Fresh flags that this class keeps no reference to, so only the service can read or
        // change them.
        final var isPrivate = new BooleanFlag(false);
        final var isExpired = new BooleanFlag(false);

        // The service is built once per context here, and getService returns this same instance
        // every time.
        this.service = new GitHubGraphQlService(host, hostName, this.factory.getHost(),
            this.factory.getPort(),
            this.factory.getType(),
            token,
            ConnectionContext.createTlsConfig(config, hostName, "", config.getCertificateFingerprint(), keyStore, proxy),
            isPrivate,
            isExpired,
            null,
            callOnError,
            executor);
    }

    /** A context of REST clients that only connect through the proxy, without the GitHub service. */
    public ConnectionContext(@NotNull final ProxySettings factory, @Nullable final UiContext proxy) {
        this.config = null;
        this.hostName = null;
        this.factory = factory;
        this.keyStore = null;
        this.jsonMapper = null;
        this.proxy = proxy;
        this.service = null;
    }

    @NotNull
    UrlConnectionFactory createConnectionFactory() {
        return new ProxyConnectionFactory(factory, proxy);
    }

    @NotNull
    public String getHostName() {
        return hostName;
    }

    @NotNull
    public UrlScheme getSettings() {
        return config.getScheme();
    }

    public GitHubGraphQlService getService() {
        return this.service;
    }

    public RemoteCaller createRequestor() {
        return new RemoteCaller(config.getRestUrl().toEscapedString(false) + "/", this);
    }

    @NotNull
    final RestConnection createClient() {
        // Each call builds new TLS settings, a new proxy connection factory and a new connection,
        // all from the same fields.
        return new GitHubConnection(
            createTlsConfig(
                config,
                hostName,
                "",
                config.getCertificateFingerprint(),
                keyStore,
                proxy),
            new ProxyConnectionFactory(factory, proxy),
            jsonMapper);
    }

    @NotNull
    public static TlsSettings createTlsConfig(
        @NotNull final OAuthApp config,
        final String userName,
        final String password,
        @Nullable final String certificateFingerprint,
        final TrustStore trustStore,
        @Nullable final UiContext proxy) {
        // Stays null when the app has no client certificate path, and TlsConfig then returns null
        // to anyone asking for a key manager.
        X509KeyManager keyManager = null;

        final Path certificatePath = config.getClientCertificatePath();
        if (certificatePath != null) {
            keyManager = ClientCertificates.createKeyManager(certificatePath, config.getClientCertificatePassword());
        }

        // The fingerprint fills the TlsConfig slot that later seeds each InteractiveTrustManager,
        // and userName and password become its basic credentials.
        return new TlsConfig(userName, password, certificateFingerprint, trustStore, proxy, keyManager);
    }
}
