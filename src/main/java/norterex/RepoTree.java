package norterex;

import java.util.SequencedMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository ids of the ref tree a history entry was recorded with.
 */
public final class RepoTree extends RepoIdMap implements RepoConfigs {
  public RepoTree(@NotNull RepoId currentRepoId, @NotNull SequencedMap entries) {
    super(currentRepoId, entries);
  }

  @NotNull
  public RepoId getId() {
    return getCurrentRepoId();
  }

  /** The id an account's entry holds; accounts without an id of their own reach the current repository. */
  @NotNull
  @Override
  public RepoId getSettings(@Nullable UserIdentity user) {
    return getEntries().get(user) instanceof RepoId id ? id : getCurrentRepoId();
  }

  /** The repository the remote of the account stands for. */
  @NotNull
  public RepoId lookupRemote(@NotNull UserIdentity remote) {
    return getSettings(remote);
  }
}
