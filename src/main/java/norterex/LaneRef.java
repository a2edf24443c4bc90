package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The checked-out branch of a model, with the repository state it was read from and the number of its loaded commits.
 */
public final class LaneRef {
  @NotNull private final Branch branch;
  @NotNull private final Model repositoryInfo;
  private final int commitCount;

  LaneRef(@NotNull Branch branch, @NotNull Model repositoryInfo, int commitCount) {
    this.branch = branch;
    this.repositoryInfo = repositoryInfo;
    this.commitCount = commitCount;
  }

  @NotNull
  public Branch getBranch() {
    return branch;
  }

  @NotNull
  public Model getRepositoryInfo() {
    return repositoryInfo;
  }

  public int getCommitCount() {
    return commitCount;
  }
}
