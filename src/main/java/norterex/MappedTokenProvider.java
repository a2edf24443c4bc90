/*
 * Provides the token followed by the map's values in iteration order, as an unmodifiable list. A
 * null token still takes the first slot.
 */
package norterex;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class MappedTokenProvider implements ValueProvider
{
  final Token token;
  final Map tokenMap;

  public MappedTokenProvider (Token token, Map tokenMap)
  {
    this.token = token;
    this.tokenMap = tokenMap;
  }

  @Override
  public List values()
  {
   return Stream.concat(Stream.of(token),tokenMap.values().stream()).toList();
  }
}
