/*
 * Edge from a child node to a parent node at a given parent index; marked tracks merge edges.
 */
package norterex;

class ParentLink {
  final OverlapNode from;
  final OverlapNode to;
  final int parentIndex;
  boolean marked;

  protected ParentLink(
      OverlapNode from, OverlapNode to, int parentIndex) {
    this.from = from;
    this.to = to;
    this.parentIndex = parentIndex;
  }

  @Override
  public int hashCode() {
    return to.hashCode();
  }

  /**
   * Equality ignores parentIndex and marked, and hashCode uses only to, which stays consistent
   * because equal links share it.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj.getClass() != ParentLink.class) {
      return false;
    }
    ParentLink other = (ParentLink) obj;
    return other.from == from && to == other.to;
  }

  @Override
  public String toString() {
    return from + " --> " + to + " [" + parentIndex + "]";
  }
}
