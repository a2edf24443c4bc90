/*
 * Supplies overlap state; by default accepts no commit unless an implementation overrides accepts.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface OverlapProvider {
  EdgeStyle getRevision();

  boolean isActive();

  default boolean accepts(
      @NotNull CommitInfo4 commit, TextBuilder stats) {
    return false;
  }
}
