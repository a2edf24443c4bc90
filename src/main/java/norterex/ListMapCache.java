/*
 * HashMap from overlap keys to lists; absent keys read as an empty immutable list, and retainKeys
 * drops every key not in the given set.
 */
package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ListMapCache{
  final Map entries;

  ListMapCache()
  {
    entries = new HashMap();
  }

  public void retainKeys(final Set set){
    entries.keySet().retainAll(set);
  }

  private List get(final OverlapKey key) {
    return (List) entries.getOrDefault(key, List.of());
  }

  final void put(final OverlapKey key, final List value) {
    entries.put(key, value);
  }

  final void clear() {
    entries.clear();
  }
}
