/*
 * Statistics from a node cache update, extending the commit counts with read and new-root counts,
 * a sequence number and the added roots.
 */
package norterex;

import java.math.BigInteger;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Models the result of an update operation.
 */
public class UpdateResult extends CommitCounts {


  private final int parsedCount;
  /**
   * Above zero, NodeCache.update logs the duration at info level; otherwise it logs up-to-date.
   */
  final int newRootCount;
  private final BigInteger sequenceNumber;
  /**
   * NodeCache.update merges these into the roots that checkSeen accepts.
   */
  @NotNull final Set addedRoots;

  public UpdateResult(int commitsParsed, int commitsProcessed,
      int nodesReadCount, int newRootsCount,
      @NotNull BigInteger sequenceNumber, @NotNull Set addedRoots) {
    super(commitsParsed, commitsProcessed);
    this.parsedCount = nodesReadCount;
    this.newRootCount = newRootsCount;
    this.sequenceNumber = sequenceNumber;
    this.addedRoots = addedRoots;
  }


  public int getParsedCount() {
    return this.parsedCount;
  }

  public int getNewRootCount() {
    return this.newRootCount;
  }

  @NotNull
  public BigInteger getSequenceNumber() {
    return this.sequenceNumber;
  }
}
