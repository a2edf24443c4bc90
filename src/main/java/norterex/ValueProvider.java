package norterex;

import java.util.List;

/**
 * The implementations shown return unmodifiable lists built with Stream.toList.
 */
interface ValueProvider {
  /**
   * @return the values held by this provider
   */
  List values();
}
