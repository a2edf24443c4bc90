package norterex;

import java.util.SequencedMap;

import org.jetbrains.annotations.NotNull;

/**
 * The repository ids of a ref tree: the id of the current repository and the id of each entry.
 */
public class RepoIdMap {
  @NotNull private final RepoId currentRepoId;
  @NotNull private final SequencedMap entries;

  public RepoIdMap(@NotNull RepoId currentRepoId, @NotNull SequencedMap entries) {
    this.currentRepoId = currentRepoId;
    this.entries = entries;
  }

  @NotNull
  public RepoId getCurrentRepoId() {
    return currentRepoId;
  }

  /** The repository id of each entry, in the order of the entries. */
  @NotNull
  public SequencedMap getEntries() {
    return entries;
  }
}
