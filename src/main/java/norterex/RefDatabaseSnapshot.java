/*
 * Holds refs, symbolic refs and comments with two counts, all fixed at construction. The lists are
 * wrapped as unmodifiable views, so this object cannot change them, but later changes to the
 * passed lists still show through.
 */
package norterex;

import java.util.Collections;
import java.util.List;

public class RefDatabaseSnapshot {
  public final List refs;
  public final List symbolicRefs;
  public final List comments;
  public final int firstCount;
  public final int secondCount;

  public RefDatabaseSnapshot(List refs, List symbolicRefs, List comments, int firstCount, int secondCount) {
    this.refs = Collections.unmodifiableList(refs);
    this.symbolicRefs = Collections.unmodifiableList(symbolicRefs);
    this.comments = Collections.unmodifiableList(comments);
    this.firstCount = firstCount;
    this.secondCount = secondCount;
  }
}
