/*
 * Turns a refresh result into path changes and drops any event that lies under an ignored relative
 * path. A recursive or all-mode event becomes a full change of its path, and any other event
 * becomes a plain change.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The changes the file monitor recorded for a root while it was paused.
 */
public final class MonitorEvents {
  @NotNull private final RefreshResult result;
  @NotNull private final Set ignoredRelatives;

  MonitorEvents(@NotNull RefreshResult result, @NotNull Set ignoredRelatives) {
    this.result = result;
    this.ignoredRelatives = ignoredRelatives;
  }

  /** Whether the repository's admin area (refs, objects) changed, so the commits must be reread. */
  public boolean hasCommitChanges() {
    return result.hasCommonChanges();
  }

  @NotNull
  public Collection<PathChange> getPaths(boolean withFiles, boolean withParents) {
    // A new list is built on each call, so the caller may change it.
    final List<PathChange> changes = new ArrayList<>();
    for (RefreshEvent event : result.getPaths(withFiles, withParents)) {
      if (isIgnored(event.getPath())) {
        continue;
      }
      final boolean recursive = event.getMode() == AccessMode.RECURSIVE || event.getMode() == AccessMode.ALL;
      changes.add(new PathChange(FilePath.of(event.getPath().getPath()), recursive ? ChangeKind.FULL : ChangeKind.CHANGE));
    }
    return changes;
  }

  /**
   * An ignored root would contain every path, so it is skipped; only ContextRef entries of the
   * untyped set count.
   */
  private boolean isIgnored(@NotNull ContextRef path) {
    for (Object ignored : ignoredRelatives) {
      if (ignored instanceof ContextRef ref && !ref.isRoot() && ref.contains(path)) {
        return true;
      }
    }
    return false;
  }
}
