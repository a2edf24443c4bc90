package norterex;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The branches the graph is limited to, as chosen in the branch scope: the branches picked by the user, the branches
 * shown, and whether the branch of HEAD is followed.
 */
public final class BranchScopeSnapshot {
  @NotNull
  private final Set<Branch> selected;
  @NotNull
  private final Set<Branch> branches;
  private final boolean currentOnly;

  public BranchScopeSnapshot(@NotNull Set<Branch> selected, @NotNull Set<Branch> branches, boolean currentOnly) {
    this.selected = Set.copyOf(selected);
    this.branches = Set.copyOf(branches);
    this.currentOnly = currentOnly;
  }

  /** The scope with the given branches shown instead of its current ones. */
  @NotNull
  public static BranchScopeSnapshot create(@NotNull BranchScopeSnapshot scope, @NotNull Set branches, boolean currentOnly) {
    return new BranchScopeSnapshot(scope.selected, (Set<Branch>) branches, currentOnly);
  }

  /** Whether only the branch of HEAD (and the picked ones) is shown. */
  public boolean isCurrentOnly() {
    return currentOnly;
  }

  /** The branches picked by the user. */
  @NotNull
  public Set<Branch> getSelected() {
    return selected;
  }

  /** The branches of the scope that exist in the snapshot, with the branch of HEAD when it is followed. */
  @NotNull
  public Set<Branch> branchesFor(@NotNull RepoSnapshot snapshot) {
    final Set refNames = snapshot.refDatabase.getRefNames();
    final Set<Branch> result = new LinkedHashSet<>();
    if (currentOnly) {
      final Branch head = snapshot.refDatabase.getHeadRef();
      if (head != null) {
        result.add(head);
      }
    }
    for (Branch branch : selected) {
      if (refNames.contains(branch)) {
        result.add(branch);
      }
    }
    for (Branch branch : branches) {
      if (refNames.contains(branch)) {
        result.add(branch);
      }
    }
    return result;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof BranchScopeSnapshot other && currentOnly == other.currentOnly && selected.equals(other.selected)
           && branches.equals(other.branches);
  }

  @Override
  public int hashCode() {
    return Objects.hash(selected, branches, currentOnly);
  }
}
