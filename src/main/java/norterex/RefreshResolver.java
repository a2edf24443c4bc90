package norterex;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which refs the graph of a repository is built from: a scope around HEAD or an explicit set of refs, restricted
 * to a set of branches, and the ref selected in the ref list.
 */
public final class RefreshResolver {
  @Nullable private final RefScope scope;
  @Nullable private final Set<Branch> refs;
  @Nullable private final BranchScopeSnapshot snapshot;
  @Nullable private final RefSelection selection;
  @Nullable private final Set<Branch> branchFilter;

  private RefreshResolver(@Nullable RefScope scope, @Nullable Set<Branch> refs, @Nullable BranchScopeSnapshot snapshot,
                          @Nullable RefSelection selection, @Nullable Set<Branch> branchFilter) {
    this.scope = scope;
    this.refs = refs;
    this.snapshot = snapshot;
    this.selection = selection;
    this.branchFilter = branchFilter;
  }

  @NotNull
  public static RefreshResolver create(@NotNull RefScope scope, @Nullable BranchScopeSnapshot snapshot, @Nullable RefSelection selection,
                                       @Nullable Set<Branch> branchFilter) {
    return new RefreshResolver(scope, null, snapshot, selection, branchFilter);
  }

  @NotNull
  public static RefreshResolver forScope(@NotNull RefScope scope, @Nullable BranchScopeSnapshot snapshot, @Nullable RefSelection selection,
                                         @Nullable Set<Branch> branchFilter) {
    return create(scope, snapshot, selection, branchFilter);
  }

  @NotNull
  public static RefreshResolver forRefs(@NotNull Set<Branch> refs, @Nullable BranchScopeSnapshot snapshot, @Nullable RefSelection selection) {
    return new RefreshResolver(null, Set.copyOf(refs), snapshot, selection, null);
  }

  /**
   * Whether both build the graph from the same refs, so that only the selection differs.
   */
  public static boolean matches(@Nullable RefreshResolver a, @Nullable RefreshResolver b) {
    return a != null && b != null && a.scope == b.scope && Objects.equals(a.refs, b.refs)
           && Objects.equals(a.branchFilter, b.branchFilter) && Objects.equals(a.snapshot, b.snapshot);
  }

  /** The selected ref to reveal in the graph. */
  @Nullable
  public RefSelection getFocusNode() {
    return selection;
  }

  @Nullable
  public BranchScopeSnapshot getSelection() {
    return snapshot;
  }

  /**
   * The refs to build the graph from: those of the scope or the explicit ones, the pinned refs and the branches that have
   * a pull request.
   */
  @NotNull
  public Set<Branch> resolvePaths(@NotNull Model model, @NotNull RefSnapshot refSnapshot, @NotNull RefComparator options,
                                  @NotNull RepoPullRequestState pullRequests) {
    final Set<Branch> result = new HashSet<>();
    if (refs != null) {
      result.addAll(refs);
    }
    else if (scope != null) {
      result.add(Branch.HEAD);
      if (scope == RefScope.headWithStashes) {
        result.add(Branch.of("refs/stash"));
      }
      else if (scope == RefScope.localAndMainBranches) {
        result.addAll(refSnapshot.getBranches());
        final BranchPrefixes prefixes = model.getBranchPrefixes();
        if (prefixes != null && prefixes.getMasterBranch() != null) {
          result.add(prefixes.getMasterBranch());
        }
      }
    }
    if (branchFilter != null) {
      result.addAll(branchFilter);
    }
    result.addAll(options.getRefs());
    for (Branch branch : refSnapshot.getBranches()) {
      if (pullRequests.findItem(branch) != null) {
        result.add(branch);
      }
    }
    return result;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RefreshResolver other && matches(this, other) && Objects.equals(selection, other.selection);
  }

  @Override
  public int hashCode() {
    return Objects.hash(scope, refs, branchFilter, selection);
  }
}
