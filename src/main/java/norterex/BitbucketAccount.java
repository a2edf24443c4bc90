/*
 * Holds one Bitbucket server account. The URL, user, SSH flag and certificate path are plain
 * fields, while both passwords go through the CachedSite cache under their own keys. The account
 * is supported only once URL, user and password are all set. It acts as its own identity, with the
 * user as owner and the URL as location.
 */
package norterex;

import java.nio.file.Path;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An account on a Bitbucket server: the server URL, the user and password (or token), whether to clone by SSH and
 * the client certificate.
 */
public final class BitbucketAccount extends CachedSite implements BitbucketIdentity {
    @Nullable
    private Location url;
    @Nullable
    private String user;
    @Nullable
    private Path certificatePath;
    /**
     * Cloning by SSH stays off until it is set.
     */
    private boolean sshEnabled;

    public BitbucketAccount(@NotNull Object target, @NotNull UUID id, @NotNull KeyValueStore preferences) {
        // Passes the site type key stash to the base class.
        super(target, id, "stash", preferences);
    }

    @Override
    public boolean isSupported() {
        // The certificate fields play no part here; an account with a URL and user but no cached
        // password is not supported.
        return url != null && user != null && getPassword() != null;
    }

    /** The account as the site it is on, by which repository URLs are matched. */
    @NotNull
    public BitbucketAccount getSiteId() {
        return this;
    }

    @Override
    @Nullable
    public String getOwner() {
        return getUser();
    }

    @Override
    @Nullable
    public Location getLocation() {
        return url;
    }

    @Nullable
    public Location getUrl() {
        return url;
    }

    public void setUrl(@Nullable Location url) {
        this.url = url;
    }

    @Nullable
    public String getUser() {
        return user;
    }

    public void setUser(@Nullable String user) {
        this.user = user;
    }

    @Nullable
    public String getPassword() {
        // Read from the cache under the key password rather than from a field; null when nothing
        // is cached.
        return getCached("password");
    }

    public void setPassword(@Nullable String password) {
        // Stored in the cache, not in a field; a null password is passed to the cache unchanged.
        putCached("password", password);
    }

    public boolean isSshEnabled() {
        return sshEnabled;
    }

    public void setSshEnabled(boolean sshEnabled) {
        this.sshEnabled = sshEnabled;
    }

    @Nullable
    public Path getCertificatePath() {
        return certificatePath;
    }

    public void setCertificatePath(@Nullable Path certificatePath) {
        this.certificatePath = certificatePath;
    }

    @Nullable
    public String getCertificatePassword() {
        return getCached("certificatePassword");
    }

    public void setCertificatePassword(@Nullable String password) {
        putCached("certificatePassword", password);
    }
}
