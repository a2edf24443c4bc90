package norterex;

import java.nio.file.Path;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A GitLab account: the server, the access token, the user name, whether to clone by SSH and the client certificate.
 */
public final class CachedSiteImpl extends CachedSite implements GitLabSite, GitLabAccount, GitLabSettings, HostingAccount, GitLabConnection, GitLabCredentials, SiteRef {
    @Nullable
    private Location location;
    @Nullable
    private Path certificatePath;
    private boolean useSsh;

    public CachedSiteImpl(@NotNull Object target, @NotNull UUID id, @NotNull String name, @NotNull KeyValueStore preferences) {
        super(target, id, name, preferences);
    }

    @Override
    public boolean isSupported() {
        // An account counts as supported only once a token is stored; a stored access token alone
        // does not count.
        return getToken() != null;
    }

    @Override
    @Nullable
    public Location getLocation() {
        return location;
    }

    public void setLocation(@Nullable Location location) {
        this.location = location;
    }

    @NotNull
    public GitLabSite getSiteRef() {
        return this;
    }

    /** The server of a self-managed instance; none for gitlab.com. */
    @Override
    @Nullable
    public Location getApiUrl() {
        // Same field as getLocation and setUrl; null means gitlab.com, as getHost shows.
        return location;
    }

    @Override
    @NotNull
    public ContextRef getRepositoryPath() {
        final String path = getPath();
        // With no user name the path is parsed from an empty string rather than being null.
        return ContextRef.parse(path != null ? path : "");
    }

    /** The user's client certificate. */
    @Override
    @Nullable
    public Path getUser() {
        // Returns the certificate path, the same value as getCertificatePath.
        return certificatePath;
    }

    @Override
    @Nullable
    public String getToken() {
        return getCached("token");
    }

    public void setToken(@Nullable String token) {
        // Secrets are kept under fixed keys; after a key is renamed, values stored under the old
        // key are no longer found.
        putCached("token", token);
    }

    @Override
    @Nullable
    public String getAccessToken() {
        return getCached("accessToken");
    }

    @Override
    public void setAccessToken(@Nullable String accessToken) {
        putCached("accessToken", accessToken);
    }

    @Nullable
    public String getUsername() {
        return getCached("username");
    }

    public void setUsername(@Nullable String username) {
        putCached("username", username);
    }

    @Override
    @Nullable
    public String getHost() {
        // With no location set, the host falls back to GITLAB_COM.
        return location != null ? location.getHost(true) : GITLAB_COM;
    }

    /** The user name as the path below the server under which the user's projects are. */
    @Nullable
    public String getPath() {
        return getUsername();
    }

    public boolean isUseSsh() {
        return useSsh;
    }

    public void setUseSsh(boolean useSsh) {
        this.useSsh = useSsh;
    }

    @Override
    public boolean isSsh() {
        // isSsh and setSsh share one flag with isUseSsh and setUseSsh, and getUrlScheme follows it
        // too.
        return useSsh;
    }

    @Override
    public void setSsh(boolean ssh) {
        this.useSsh = ssh;
    }

    @Override
    public void setUrl(@Nullable Location url) {
        // Writes the same field as setLocation.
        this.location = url;
    }

    @NotNull
    @Override
    public UrlScheme getUrlScheme() {
        return useSsh ? UrlScheme.SSH : UrlScheme.HTTPS;
    }

    @Nullable
    public Path getCertificatePath() {
        return certificatePath;
    }

    public void setCertificatePath(@Nullable Path certificatePath) {
        this.certificatePath = certificatePath;
    }

    /** The password of the client certificate. */
    @Nullable
    public String getPassword() {
        return getCached("certificatePassword");
    }

    public void setPassword(@Nullable String password) {
        putCached("certificatePassword", password);
    }
}
