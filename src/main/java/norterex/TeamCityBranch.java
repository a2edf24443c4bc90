/*
 * Shows a TeamCity build of a branch's head commit as a BuildEntry. Each getter reads one field of
 * the build: the name becomes the summary, the build number the author, the built commit the
 * parent id, the finish time the date and the web URL the hash.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The status of a branch as a TeamCity build of its head commit shows it.
 */
final class TeamCityBranch implements BuildEntry {
  @NotNull
  private final TeamCityProvider provider;
  @NotNull
  private final TeamCityBuild build;
  @NotNull
  private final Branch branch;

  TeamCityBranch(@NotNull TeamCityProvider provider, @NotNull TeamCityBuild build, @NotNull Branch branch) {
    this.provider = provider;
    this.build = build;
    this.branch = branch;
  }

  @NotNull
  @Override
  public String getSummary() {
    return build.getName();
  }

  @NotNull
  @Override
  public String getAuthor() {
    return build.getNumber();
  }

  @Nullable
  @Override
  public ObjectId getParentId() {
    return build.getCommit();
  }

  @NotNull
  @Override
  public BranchStatus getStatus() {
    // The three build states that have a branch counterpart map one to one, and every other state
    // becomes other.
    return switch (build.getState()) {
      case success -> BranchStatus.success;
      case failure -> BranchStatus.failure;
      case pending -> BranchStatus.pending;
      default -> BranchStatus.other;
    };
  }

  @Nullable
  @Override
  public Date getDate() {
    return build.getFinished();
  }

  @NotNull
  @Override
  public String getHash() {
    return build.getWebUrl();
  }
}
