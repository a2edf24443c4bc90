/*
 * Describes an Unfuddle account. The domain and user name are fixed when the object is built. The
 * password is looked up on each call through the cached-site base under the key "password", so it
 * can be null.
 */
package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An Unfuddle account: the account's domain (its sub-domain of unfuddle.com), the user and the password.
 */
public final class UnfuddleSettings extends CachedSite {
  @NotNull
  private final String domain;
  @NotNull
  private final String userName;

  public UnfuddleSettings(@NotNull Object target, @NotNull UUID id, @NotNull KeyValueStore preferences, @NotNull String domain, @NotNull String userName) {
    super(target, id, "unfuddle", preferences);
    this.domain = domain;
    this.userName = userName;
  }

  @Override
  public boolean isSupported() {
    // An empty domain or user name, or no cached password, leaves the account unsupported.
    return !domain.isEmpty() && !userName.isEmpty() && getPassword() != null;
  }

  @NotNull
  public String getDomain() {
    return domain;
  }

  @NotNull
  public String getUserName() {
    return userName;
  }

  @Nullable
  public String getPassword() {
    return getCached("password");
  }
}
