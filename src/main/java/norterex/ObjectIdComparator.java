/*
 * Orders object ids by their own compareTo, through both a typed method and the raw Comparator
 * interface.
 */
package norterex;

import java.util.Comparator;

final class ObjectIdComparator implements Comparator {
  public int compareIds(ObjectId id1, ObjectId id2) {
    return id1.compareTo(id2);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return this.compareIds((ObjectId)o1, (ObjectId)o2);
  }
}
