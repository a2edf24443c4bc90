package norterex;

import java.util.Comparator;

/**
 * Orders values by a number that the subclass computes for each, smaller first.
 */
abstract class KeyComparator implements Comparator<Object> {
  protected abstract long sortKey(Object value);

  @Override
  public int compare(Object a, Object b) {
    return Long.compare(sortKey(a), sortKey(b));
  }
}
