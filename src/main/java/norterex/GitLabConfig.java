/*
 * Immutable GitLab connection settings: the web URL, the API URL derived from it, and optional
 * certificate path, access token and SSL fingerprint, plus a token provider. Instances are built
 * only through the two static factories, because the constructor is private.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitLabConfig {
    /**
     * Base URL that createDefault uses for the gitlab.com instance.
     */
    public static Location DEFAULT_URL = Location.parse("https://gitlab.com");

    private final Location url;
    private final Location apiUrl;
    private final Path certificatePath;
    private final String accessToken;
    private final String sslFingerprint;
    private final UrlScheme tokenProvider;

    public static GitLabConfig create(@NotNull Location url, @Nullable Path certificatePath, @Nullable String accessToken, @Nullable String sslFingerprint, UrlScheme tokenProvider) {
        var apiUrl = Location.withPath(url, ContextRef.of("api/v4"));
        return new GitLabConfig(url, apiUrl, certificatePath, accessToken, sslFingerprint, tokenProvider);
    }

    public static GitLabConfig createDefault(UrlScheme tokenProvider) {
        // Unlike create, this variant has no certificate path or token, and supplies a fixed SSL
        // fingerprint string instead.
        return new GitLabConfig(DEFAULT_URL, Location.parse("https://gitlab.com/api/v4"), null, null,
                "35:85:74:EF:67:35:A7:CE:40:69:50:F3:C0:F6:80:CF:80:3B:2E:19", tokenProvider);
    }

    private GitLabConfig(@NotNull Location url, @NotNull Location apiUrl, @Nullable Path certificatePath, @Nullable String accessToken, @Nullable String sslFingerprint, @NotNull UrlScheme tokenProvider) {
        this.url = url;
        this.apiUrl = apiUrl;
        this.certificatePath = certificatePath;
        this.accessToken = accessToken;
        this.sslFingerprint = sslFingerprint;
        this.tokenProvider = tokenProvider;
    }

    @NotNull
    public Location getUrl() {
        return url;
    }

    @NotNull
    public Location getApiUrl() {
        return apiUrl;
    }

    @Nullable
    public Path getCertificatePath() {
        return certificatePath;
    }

    @Nullable
    public String getAccessToken() {
        return accessToken;
    }

    @Nullable
    public String getSslFingerprint() {
        return sslFingerprint;
    }

    @NotNull
    public UrlScheme getTokenProvider() {
        return tokenProvider;
    }
}
