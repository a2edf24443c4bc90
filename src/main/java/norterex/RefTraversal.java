package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hands the refs of an entry to a visitor, which writes them into the entry's text.
 */
interface RefTraversal<V> {
  void visitRefs(@NotNull V visitor, boolean showCurrentBranchOnly, @NotNull LogEntry entry);

  /** Whether the refs may be visited off the UI thread. */
  boolean isParallel();
}
