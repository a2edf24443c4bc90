package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Orders the commits of a graph.
 */
public final class CommitOrder {
  /**
   * Newest first: b's time is compared before a's, so times 9 and 5 sort as 9, 5, and equal times
   * compare as 0.
   */
  private static final GraphCommitOrder NEWEST_FIRST = (a, b) -> Long.compare(((AbstractLinkedCommit) b).getTime(), ((AbstractLinkedCommit) a).getTime());

  private CommitOrder() {
  }

  /** The newer commit first. */
  @NotNull
  public static GraphCommitOrder defaultOrder() {
    return NEWEST_FIRST;
  }
}
