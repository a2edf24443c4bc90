/*
 * Orders keys by a fixed name-to-position map, placing every unmapped key after all mapped ones.
 */
package norterex;

import java.util.Map;

class IndexedOrdering extends AbstractIndexer<IndexKey> {
  final Map<String, Integer> indexes;

  IndexedOrdering(RefItem owner, Map<String, Integer> indexes) {
    this.indexes = indexes;
  }

  @Override
  protected long indexOf(IndexKey key) {
    Integer index = this.indexes.get(key.value);
    // Unknown values share the position equal to the map size, e.g. with {a=0, b=1} any other
    // value gets 2.
    return index != null ? (long)index : (long)this.indexes.size();
  }
}
