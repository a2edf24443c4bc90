/*
 * Pairs a repository id with an optional branch as a value. Two targets are equal when the
 * repository ids are equal and the branches are equal or both absent, and the hash mixes the same
 * two fields.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A project and branch that a merge request can be opened against.
 */
public final class MergeRequestTarget {
  @NotNull
  private final RepoId repoId;
  @Nullable
  private final Branch branch;

  public MergeRequestTarget(@NotNull RepoId repoId, @Nullable Branch branch) {
    this.repoId = repoId;
    this.branch = branch;
  }

  @NotNull
  public RepoId getRepoId() {
    return repoId;
  }

  @Nullable
  public Branch getBranch() {
    return branch;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MergeRequestTarget other && repoId.equals(other.repoId) && Objects.equals(branch, other.branch);
  }

  @Override
  public int hashCode() {
    return Objects.hash(repoId, branch);
  }

  @Override
  public String toString() {
    // Without a branch only the repository path is shown; with one, ": " and the branch's short
    // name follow.
    return repoId.toPath() + (branch != null ? ": " + branch.getShortName() : "");
  }
}
