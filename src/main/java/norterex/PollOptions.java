/*
 * Polling settings with a fixed 1000 ms timeout: defaults marks retries unlimited with count 0,
 * while withCount sets a finite count.
 */
package norterex;

class PollOptions {
  final int timeoutMillis;
  final int retryCount;
  final boolean unlimited;

  public static PollOptions defaults() {
    return new PollOptions(1000, 0, true);
  }

  public static PollOptions withCount(int count) {
    return new PollOptions(1000, count, false);
  }

  private PollOptions(int timeout, int countRemaining, boolean persistent) {
    this.timeoutMillis = timeout;
    this.retryCount = countRemaining;
    this.unlimited = persistent;
  }
}
