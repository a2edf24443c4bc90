package norterex;

/**
 * Counts of commits parsed and processed by a cache operation.
 */
public class CommitCounts {

  private final int commitsParsed;
  private final int commitsProcessed;

  /**
   * Instantiates a new instance.
   *
   * @param commitsProcessed
   *     commits processed
   * @param commitsParsed
   *     commits parsed
   */
  public CommitCounts(int commitsParsed, int commitsProcessed) {
    // Parsed count comes first, processed second. UpdateResult's super call passes them in that
    // order.
    this.commitsProcessed = commitsProcessed;
    this.commitsParsed = commitsParsed;
  }

  /**
   * Returns the number of parsed commits.
   */
  public int getCommitsParsed() {
    return this.commitsParsed;
  }

  /**
   * Returns the number of processed commits.
   */
  public int getCommitsProcessed() {
    return this.commitsProcessed;
  }

}
