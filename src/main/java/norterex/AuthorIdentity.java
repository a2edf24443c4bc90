/*
 * Identifies an author, or a repository and account pair, by name and account, with an optional
 * display name used only when the shared setting allows it.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AuthorIdentity {
  private static final BooleanProperty displayNamesProp = new UseDisplayAuthorNamesProp();

  @NotNull
  private final String name;

  @NotNull
  private final String account;

  @Nullable
  private final String displayName;

  public AuthorIdentity(@NotNull String name, @NotNull String account, @Nullable String friendlyName) {
    this.name = name;
    this.account = account;
    this.displayName = friendlyName;
  }

  /** The key of a repository and an account, e.g. for what is cached per account. */
  public AuthorIdentity(@NotNull RepoSettings repository, @NotNull String account) {
    // Uses the repository's full name and no display name, so keys for one repository and account
    // compare equal.
    this(repository.getFullName(), account, null);
  }


  @Override
  public boolean equals(Object o) {
    // Exact class check: subclass instances never compare equal.
    if (o == null || o.getClass() != AuthorIdentity.class) return false;
    AuthorIdentity that = (AuthorIdentity)o;

    return Objects.equals(this.name, that.name) &&
           Objects.equals(this.account, that.account) &&
           Objects.equals(this.displayName, that.displayName);
  }

  @Override
  public int hashCode() {
    // Combines the same three fields that equals compares, treating a null display name as zero.
    return name.hashCode() ^
           account.hashCode() ^
           (displayName != null ? displayName.hashCode() : 0);
  }

  @Override
  public String toString() {
    return '(' + name + ',' + account + ')';
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public String getAccount() {
    return account;
  }

  @NotNull
  public String getDisplayName() {
    // Returns the display name only when it is set and the setting is true; otherwise the account.
    if (displayName != null && displayNamesProp.getValue()) {
      return displayName;
    }
    return Checks.notNull(account);
  }
}
