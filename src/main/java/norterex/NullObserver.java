/*
 * A ChangeVisitor that ignores every callback except for rejecting null arguments, and that never
 * reports cancellation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NullObserver implements ChangeVisitor {
  @Override
  public void visitFile(@NotNull ChangeEvent status) {
    if (status == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
  }

  @Override
  public void visitDirectory(@NotNull DirectoryStatus source, @NotNull AccessMode mode) {
    if (source == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (mode == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
  }

  @Override
  public void visitSubmodule(@NotNull TreeEntry cmd) {
    if (cmd == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
  }

  /**
   * Always false, so a walk using this observer is never cut short by it.
   */
  @Override
  public boolean isCancelled() {
    return false;
  }
}
