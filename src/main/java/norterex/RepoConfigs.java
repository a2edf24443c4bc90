package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository a hosting provider serves for a remote, as each of the provider's accounts reaches it.
 */
public interface RepoConfigs {
  /** The GitHub repositories the accounts reach, the default one first. */
  @NotNull
  default List<RepoSettings> getRepositoryId() {
    return getDefaultSettings() instanceof RepoSettings settings ? List.of(settings) : List.of();
  }

  /**
   * @param user the account, or null for the default one
   */
  @NotNull
  RepoId getSettings(@Nullable UserIdentity user);

  @NotNull
  default RepoId getDefaultSettings() {
    return getSettings(null);
  }

  /** The default repository, typed as the provider's id class the caller expects. */
  @SuppressWarnings("unchecked")
  @NotNull
  default <T extends RepoId> T getSettings() {
    return (T)getDefaultSettings();
  }

  @NotNull
  default RepoId getProject() {
    return getDefaultSettings();
  }

  @NotNull
  default RepoId getRemoteProject(@Nullable UserIdentity user) {
    return getSettings(user);
  }

  @NotNull
  default RepoId lookupRemote(@Nullable UserIdentity user) {
    return getSettings(user);
  }
}
