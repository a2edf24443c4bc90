/*
 * Control provider accepting a CellLayout value, which may be null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface ValueSettable extends ControlProvider {
  void setValue(@Nullable CellLayout v);
}
