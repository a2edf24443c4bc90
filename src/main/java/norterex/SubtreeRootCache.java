package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The subtree merges known for a repository: the commits they join and their subtree directories.
 */
public interface SubtreeRootCache {
  void updateSubtrees(@NotNull Set mainline, @NotNull Changes changes, @NotNull CommitVisitor visitor) throws GitException;

  /** The mainline, subtree and merge commits of all known subtree merges. */
  Set getKnownCommits() throws GitException;

  boolean isEmpty() throws GitException;

  /** The known subtree merges, as {@link SubtreeOrigin}s. */
  @NotNull
  Set getEntries() throws GitException;
}
