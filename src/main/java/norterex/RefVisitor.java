/*
 * Callback receiving the head item and each remote item during ref traversal.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RefVisitor {
  void visitHead(@NotNull TextBuilder item);
  void visitRemote(@NotNull RefItem item);
}
