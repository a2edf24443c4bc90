package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Retry Counter that supports unbounded retries.
 */
public class RetryCounter {

  /**
   * Null means unbounded, stored as Integer.MAX_VALUE.
   */
  public static RetryCounter fromNullable(@Nullable Integer maxRetries) {
    return new RetryCounter(maxRetries != null ? maxRetries : Integer.MAX_VALUE);
  }

  private final int limit;
  private int count;

  private RetryCounter(int limit) {
    this.limit = limit;
  }

  /**
   * @return is this counter exhausted
   */
  public boolean isExhausted() {
    // True only after a tryConsume has failed. Example: with limit 2, the third tryConsume returns
    // false and this becomes true.
    return count > limit;
  }

  /**
   * Tracks retries and returns whether the request has to be retried.<br />
   * @return whether another retry is allowed
   */
  public boolean tryConsume() {
    count++;
    return count <= limit;
  }
}
