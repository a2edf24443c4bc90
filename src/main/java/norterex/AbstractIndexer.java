package norterex;

import java.util.Comparator;

/**
 * Orders keys by the index each one has.
 */
abstract class AbstractIndexer<K> implements Comparator<K> {
  protected abstract long indexOf(K key);

  @Override
  public int compare(K first, K second) {
    // Long.compare, because subtracting two longs can overflow the int result.
    return Long.compare(indexOf(first), indexOf(second));
  }
}
