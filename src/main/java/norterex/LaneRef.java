package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The checked-out branch of a model: the repository state it was read from and the number of its loaded commits.
 */
public final class LaneRef {
  @NotNull private final Model repositoryInfo;
  private final int commitCount;

  LaneRef(@NotNull Model repositoryInfo, int commitCount) {
    this.repositoryInfo = repositoryInfo;
    this.commitCount = commitCount;
  }

  @NotNull
  public Model getRepositoryInfo() {
    return repositoryInfo;
  }

  public int getCommitCount() {
    return commitCount;
  }
}
