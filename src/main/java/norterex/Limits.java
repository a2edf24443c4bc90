package norterex;

/**
 * The most work a diff may spend, as the number of differing lines it searches for before it gives up on a minimal result.
 */
public final class Limits {
  public static final Limits DEFAULT = new Limits(100_000);

  private final int limit;

  public Limits(int limit) {
    this.limit = limit;
  }

  public int getLimit() {
    return limit;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Limits other && other.limit == limit;
  }

  @Override
  public int hashCode() {
    return limit;
  }

  @Override
  public String toString() {
    return String.valueOf(limit);
  }
}
