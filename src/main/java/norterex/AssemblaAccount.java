/*
 * Pairs a fixed user name with a password that the inherited getCached looks up under the key
 * "password", so the password is read again on each call.
 */
package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An Assembla account: the user name and the password it signs in with.
 */
public final class AssemblaAccount extends CachedSite {
  @NotNull
  private final String userName;

  public AssemblaAccount(@NotNull Object target, @NotNull UUID id, @NotNull KeyValueStore preferences, @NotNull String userName) {
    super(target, id, "assembla", preferences);
    this.userName = userName;
  }

  /**
   * An empty user name or a null password makes the account unsupported.
   */
  @Override
  public boolean isSupported() {
    return !userName.isEmpty() && getPassword() != null;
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
