/*
 * Ref traversal that reports only the head entry to the visitor, never visits remotes, ignores the
 * current-branch flag and declares itself sequential.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NoOpRefVisitor implements RefTraversal<RefVisitor> {
  NoOpRefVisitor(RefItem owner) {
  }

  @Override
  public void visitRefs(@NotNull RefVisitor visitor, boolean showCurrentBranchOnly, @NotNull final LogEntry entry) {
    visitor.visitHead(entry);
  }

  @Override
  public boolean isParallel() {
    return false;
  }
}
