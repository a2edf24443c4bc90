package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Which file entries a walk over the status tree hands to its visitor.
 */
public enum NodeFilters {
  /** Every entry, unchanged ones too. */
  ALL;

  /**
   * Accepts every entry, so a walk never filters one out.
   */
  public boolean accepts(@NotNull WorkingTreeFile entry) {
    return true;
  }
}
