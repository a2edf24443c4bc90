package norterex;

/**
 * How many commits a branch is ahead of and behind its upstream.
 */
final class DivergenceCounts {
  private final int ahead;
  private final int behind;

  DivergenceCounts(int ahead, int behind) {
    this.ahead = ahead;
    this.behind = behind;
  }

  int getCount(boolean ahead) {
    return ahead ? this.ahead : behind;
  }
}
