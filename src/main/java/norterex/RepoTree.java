package norterex;

import java.util.SequencedMap;

import org.jetbrains.annotations.NotNull;

/**
 * The repository ids of the ref tree a history entry was recorded with.
 */
public final class RepoTree extends RepoIdMap {
  public RepoTree(@NotNull RepoId currentRepoId, @NotNull SequencedMap entries) {
    super(currentRepoId, entries);
  }
}
