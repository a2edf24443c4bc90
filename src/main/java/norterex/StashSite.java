/*
 * Holds connection settings for one Stash server. User, location and certificate path live in
 * plain fields, while the password and the SSL client certificate password go through the cache of
 * CachedSite under fixed keys. The site counts as supported only once a password is stored.
 */
package norterex;

import java.nio.file.Path;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An SCM host service that supports the Stash SCM.
 */
public final class StashSite extends CachedSite implements StashHostSettings {
    @Nullable
    private String user;
    @Nullable
    private Location location;
    @Nullable
    private Path certificatePath;

    public StashSite(@NotNull Object hosts, @NotNull UUID id, @NotNull KeyValueStore prefs) {
        // Registers with the parent under the type name stash.
        super(hosts, id, "stash", prefs);
    }

    @Override
    public boolean isSupported() {
        // A user or location alone does not make the site supported; a stored password is
        // required.
        return getPassword() != null;
    }

    @Override
    @Nullable
    public Location getLocation() {
        return this.location;
    }

    /** The root URL of the server, below which its repositories lie. */
    @Nullable
    public Location getRootUrl() {
        // Returns the same field as getLocation.
        return this.location;
    }

    public void setLocation(@Nullable Location location) {
        this.location = location;
    }

    @Override
    @Nullable
    public String getUser() {
        return this.user;
    }

    public void setUser(@Nullable String user) {
        this.user = user;
    }

    @NotNull
    public StashHostSettings asSettings() {
        // The site is its own settings object.
        return this;
    }

    @Nullable
    public String getPassword() {
        // Read from the cache under the key password, not from a field.
        return this.getCached("password");
    }

    public void setPassword(@Nullable String password) {
        this.putCached("password", password);
    }

    @Nullable
    public Path getCertificatePath() {
        return this.certificatePath;
    }

    public void setCertificatePath(@Nullable Path pathname) {
        this.certificatePath = pathname;
    }

    @Nullable
    public String getSslClientCertificatePassword() {
        return this.getCached("sslClientCertificatePassword");
    }

    public void setSslClientCertificatePassword(@Nullable String password) {
        this.putCached("sslClientCertificatePassword", password);
    }
}
