package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which remote of a repository a hosting provider serves, and the accounts of the provider by user.
 *
 * @param accountPaths the location of the provider's account of each user
 */
public record RemoteIdentity(@NotNull RepoId remoteId, @NotNull Map<UserIdentity, String> accountPaths) implements RepoConfigs {
  /** Every account reaches the same repository; an account without a path of its own falls back to it as well. */
  @NotNull
  @Override
  public RepoId getSettings(@Nullable UserIdentity user) {
    // The account paths are not consulted: every user, null included, gets the same repository.
    return remoteId;
  }
}
