package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What was read of the working tree of a repository: the entries of its HEAD reflog, newest first.
 */
public final class WorktreeState {
  @NotNull
  private final List<RefInfo> reflogEntries;

  public WorktreeState(@NotNull List<RefInfo> reflogEntries) {
    this.reflogEntries = List.copyOf(reflogEntries);
  }

  @NotNull
  public List<RefInfo> getReflogEntries() {
    return reflogEntries;
  }
}
