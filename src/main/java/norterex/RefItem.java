package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A row of a ref list.
 */
public interface RefItem {
  /** The key that identifies the row across refreshes. */
  @NotNull
  String getKey();

  boolean isCurrent();
}
