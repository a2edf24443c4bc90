package norterex;

import java.util.ArrayList;
import java.util.Date;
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

  /** The entries of {@code git reflog --date=unix --format=%H%x09%gd%x09%gs} ("HEAD@{<seconds>}" is the entry's time), newest first. */
  @NotNull
  public static WorktreeState parse(@NotNull List<String> lines) {
    final List<RefInfo> entries = new ArrayList<>();
    for (String line : lines) {
      final String[] parts = line.split("\t", 3);
      entries.add(new RefInfo(ObjectIdFactory.SHA1.fromString(parts[0]), parts.length > 2 ? parts[2] : "",
                              new Date(Long.parseLong(parts[1].replaceAll("\\D", "")) * 1000), entries.isEmpty(), false));
    }
    return new WorktreeState(entries);
  }
}
