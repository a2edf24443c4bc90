/*
 * A target repository plus an optional branch. Two targets are equal when their repositories and
 * branches match, and two null branches count as equal.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository a pull request can be sent to, with the branch it is to be merged into.
 */
public final class PullRequestTarget {
  @NotNull
  private final RepoSettings repository;
  @Nullable
  private final Branch branch;

  public PullRequestTarget(@NotNull RepoSettings repository, @Nullable Branch branch) {
    this.repository = repository;
    this.branch = branch;
  }

  @NotNull
  public RepoSettings getRepository() {
    return repository;
  }

  @Nullable
  public Branch getBranch() {
    return branch;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PullRequestTarget other && repository.equals(other.repository) && Objects.equals(branch, other.branch);
  }

  @Override
  public int hashCode() {
    return Objects.hash(repository, branch);
  }

  @Override
  public String toString() {
    // Appends a colon and the branch short name only when a branch is set, for example repo:main.
    return repository + (branch != null ? ":" + branch.getShortName() : "");
  }
}
