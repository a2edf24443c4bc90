package norterex;

/**
 * The distributed review kept in a repository: when it was last acted on.
 */
public final class ReviewInfo {
  private final long timestamp;

  public ReviewInfo(long timestamp) {
    this.timestamp = timestamp;
  }

  /** The time of the last review action, in milliseconds since the epoch. */
  public long getTimestamp() {
    return timestamp;
  }
}
