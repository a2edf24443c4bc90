package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Bitbucket Cloud account: the user's login and display name and the OAuth token it signs in with.
 */
public final class Session extends CachedSite implements HostingAccount, SiteDescriptor {
  @Nullable
  private String login;
  @Nullable
  private String displayName;
  @Nullable
  private PooledRepository handle;

  public Session(@NotNull Object target, @NotNull UUID id, @NotNull KeyValueStore preferences) {
    super(target, id, "bitbucket", preferences);
  }

  @Override
  public boolean isSupported() {
    // Supported only while a token is cached.
    return getToken() != null;
  }

  @Override
  @NotNull
  public Location getLocation() {
    return BitbucketConfiguration.BITBUCKET_URL;
  }

  @Nullable
  public String getLogin() {
    return login;
  }

  public void setLogin(@Nullable String login) {
    this.login = login;
  }

  public void setName(@Nullable String displayName) {
    this.displayName = displayName;
  }

  @Nullable
  public CachedToken getToken() {
    final String token = getCached("token");
    // A new CachedToken on each call; only the token string is stored.
    return token != null ? new CachedToken(token, 0) : null;
  }

  /** Kept with the account's saved passwords, whose store gets it on {@link #clearCache()}. */
  public void setToken(@Nullable CachedToken token) {
    // Only the token string is kept, so nothing else of the passed token survives.
    putCached("token", token != null ? token.getToken() : null);
  }

  /** The handle of the repository the account's access works on, null while it works on none. */
  @Nullable
  public PooledRepository getHandle() {
    return handle;
  }

  public void setHandle(@Nullable PooledRepository handle) {
    this.handle = handle;
  }

  /** Ends the access: gives the repository handle back and writes the cached properties to the preference store. */
  public void close() {
    // The field is cleared before release, so a second close releases nothing. clearCache runs
    // with or without a handle.
    final PooledRepository held = handle;
    handle = null;
    if (held != null) {
      held.release();
    }
    clearCache();
  }
}
