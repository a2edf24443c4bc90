/*
 * Holds, in final fields, the GitHub web and API locations, the OAuth client id and secret, the
 * connection's certificate settings and the clone URL scheme for one server. The constructor fills
 * in a missing API location from the web location. withScheme and create build a new instance with
 * only the scheme changed. getCheckerUrl builds a settings page address from the web location and
 * client id. getServer and DEFAULT wrap a web location in a Server, which produces the name shown
 * to the user.
 */
package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GitHub server an account is on and the OAuth app NorteRex signs in with there: web and API URLs, the app's
 * client id and secret, the certificates of the connection and the URL scheme the clones use.
 */
public final class OAuthApp {
    /**
     * The hosts of these locations are compared in defaultApiUrl and Server.getLabel to recognize
     * github.com.
     */
    private static final Location GITHUB_WEB = Location.parse("https://github.com");
    private static final Location GITHUB_API = Location.parse("https://api.github.com");

    /** The server of github.com. */
    public static final Server DEFAULT = new Server(GITHUB_WEB);

    @NotNull
    private final Location webUrl;
    @NotNull
    private final Location apiUrl;
    /**
     * The client id may be null; getCheckerUrl then falls back to the general applications page.
     */
    @Nullable
    private final String clientId;
    @Nullable
    private final String clientSecret;
    @Nullable
    private final String certificateFingerprint;
    @Nullable
    private final Path clientCertificatePath;
    @Nullable
    private final String clientCertificatePassword;
    @NotNull
    private final UrlScheme scheme;

    public OAuthApp(@NotNull Location webUrl, @Nullable Location apiUrl, @Nullable String clientId, @Nullable String clientSecret,
                    @Nullable String certificateFingerprint, @Nullable Path clientCertificatePath,
                    @Nullable String clientCertificatePassword, @NotNull UrlScheme scheme) {
        this.webUrl = webUrl;
        // A null apiUrl is replaced by the one derived from webUrl, so callers of getApiUrl don't
        // have to handle that case.
        this.apiUrl = apiUrl != null ? apiUrl : defaultApiUrl(webUrl);
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.certificateFingerprint = certificateFingerprint;
        this.clientCertificatePath = clientCertificatePath;
        this.clientCertificatePassword = clientCertificatePassword;
        this.scheme = scheme;
    }

    /** The API of github.com is on its own host, that of a GitHub Enterprise server below /api/v3. */
    @NotNull
    private static Location defaultApiUrl(@NotNull Location webUrl) {
        // Only hosts are compared, so the path or scheme of the web location does not matter for
        // this choice.
        if (Objects.equals(webUrl.getHost(true), GITHUB_WEB.getHost(true))) {
            return GITHUB_API;
        }
        // Any other host gets api/v3 on its web location.
        return Location.withPath(webUrl, ContextRef.of("api/v3"));
    }

    @NotNull
    public static OAuthApp create(@NotNull OAuthApp app, @NotNull UrlScheme scheme) throws GitException {
        // Does the same as withScheme.
        return withScheme(app, scheme);
    }

    @NotNull
    public static OAuthApp withScheme(@NotNull OAuthApp app, @NotNull UrlScheme scheme) {
        // Copies every other field as is; apiUrl is already resolved, so no default is derived
        // again.
        return new OAuthApp(app.webUrl, app.apiUrl, app.clientId, app.clientSecret, app.certificateFingerprint,
                            app.clientCertificatePath, app.clientCertificatePassword, scheme);
    }

    /** The page on which the user reviews the organizations the app may access. */
    @NotNull
    public static String getCheckerUrl(@NotNull OAuthApp app) {
        String base = app.webUrl.toString();
        // With a client id the page is that of this one app, e.g.
        // settings/connections/applications/abc; without one it is the general
        // settings/applications list.
        String path = app.clientId != null ? "settings/connections/applications/" + app.clientId : "settings/applications";
        return (base.endsWith("/") ? base : base + "/") + path;
    }

    @NotNull
    public Location getWebUrl() {
        return webUrl;
    }

    @NotNull
    public Location getApiUrl() {
        return apiUrl;
    }

    /**
     * Returns the same value as getApiUrl.
     */
    @NotNull
    public Location getRestUrl() {
        return apiUrl;
    }

    @Nullable
    public String getClientId() {
        return clientId;
    }

    @Nullable
    public String getClientSecret() {
        return clientSecret;
    }

    @Nullable
    public String getCertificateFingerprint() {
        return certificateFingerprint;
    }

    @Nullable
    public Path getClientCertificatePath() {
        return clientCertificatePath;
    }

    @Nullable
    public String getClientCertificatePassword() {
        return clientCertificatePassword;
    }

    @NotNull
    public UrlScheme getScheme() {
        return scheme;
    }

    /**
     * Returns the same value as getScheme.
     */
    @NotNull
    public UrlScheme getUrlMode() {
        return scheme;
    }

    /**
     * A new Server is made on each call, built from the web location only.
     */
    @NotNull
    public Server getServer() {
        return new Server(webUrl);
    }

    /**
     * A GitHub server, as it is named to the user.
     */
    public static final class Server {
        @NotNull
        private final Location webUrl;

        Server(@NotNull Location webUrl) {
            this.webUrl = webUrl;
        }

        @NotNull
        public Location getWebUrl() {
            return webUrl;
        }

        @Nullable
        public String getLabel(boolean shortForm) {
            // A host equal to github.com's gets the plain name; every other host is labelled as an
            // Enterprise server.
            if (Objects.equals(webUrl.getHost(true), GITHUB_WEB.getHost(true))) {
                return "GitHub";
            }
            String host = webUrl.getHost(true);
            // The short form, or a location without a host, leaves the host out; in the long form,
            // host example.org gives "GitHub Enterprise (example.org)".
            return shortForm || host == null ? "GitHub Enterprise" : "GitHub Enterprise (" + host + ")";
        }
    }
}
