package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The size of a repository found when it was opened: its files, its submodules, its commits and its configuration.
 */
public final class Diff {
  private final int hunks;
  private final int to;
  @Nullable
  private final Integer from;
  @NotNull
  private final DiffMetadata metadata;

  public Diff(int fileCount, int submoduleCount, @Nullable Integer commitCount, @NotNull DiffMetadata metadata) {
    this.hunks = fileCount;
    this.to = submoduleCount;
    this.from = commitCount;
    this.metadata = metadata;
  }

  /** The number of files of the working tree. */
  public int getHunks() {
    return hunks;
  }

  /** The number of submodules. */
  public int getTo() {
    return to;
  }

  /** The number of commits, null when they were not counted. */
  @Nullable
  public Integer getFrom() {
    return from;
  }

  @NotNull
  public DiffMetadata getMetadata() {
    return metadata;
  }
}
