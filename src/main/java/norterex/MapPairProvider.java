/*
 * Provides the values of two maps as one unmodifiable list. All of the first map's values come
 * before the second's, each in its map's iteration order, and duplicates are kept.
 */
package norterex;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class MapPairProvider implements ValueProvider
{
  final Map first;
  final Map second;

  public MapPairProvider (Map first, Map second)
  {
    this.first = first;
    this.second = second;
  }

  @Override
  public List values()
  {
    return Stream.concat(first.values().stream(),second.values().stream()).toList();
  }
}
