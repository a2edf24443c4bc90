/*
 * Builds the PaintStyle used to paint one graph row.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface StyleFactory {
  @NotNull
  PaintStyle createStyle(@NotNull GraphRow row);
}
