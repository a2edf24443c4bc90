package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells which commits of a graph get a row.
 */
public interface RowFilter {
  boolean accept(@NotNull Object commit);
}
