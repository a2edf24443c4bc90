package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Which remote of a repository a hosting provider serves, and the accounts of the provider by user.
 *
 * @param accountPaths the location of the provider's account of each user
 */
public record RemoteIdentity(@NotNull RepoId remoteId, @NotNull Map<UserIdentity, String> accountPaths) {
}
