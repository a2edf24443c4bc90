/*
 * Finds, for a local HEAD branch, its commit and the commits of the develop and main branches
 * named by the repository's git-flow configuration. The result is NONE when HEAD is missing or not
 * local, when it is itself develop or main, or when there is no git-flow configuration.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The git-flow branches HEAD relates to: HEAD's commit ({@link #startA}), the develop branch ({@link #refA},
 * {@link #startB}) and the main branch ({@link #refB}, {@link #startC}).
 */
final class FlowRefs {
  private static final FlowRefs NONE = new FlowRefs(null, null, null, null, null);

  @Nullable final Branch refA;
  @Nullable final Branch refB;
  @Nullable final ObjectId startA;
  @Nullable final ObjectId startB;
  @Nullable final ObjectId startC;

  private FlowRefs(@Nullable Branch refA, @Nullable Branch refB, @Nullable ObjectId startA, @Nullable ObjectId startB, @Nullable ObjectId startC) {
    this.refA = refA;
    this.refB = refB;
    this.startA = startA;
    this.startB = startB;
    this.startC = startC;
  }

  @NotNull
  static FlowRefs of(@Nullable Branch head, @NotNull RepoRefState state, @NotNull Repository2 repository) throws GitException {
    if (head == null || !head.isLocal()) {
      return NONE;
    }

    final BranchPrefixes flow = BranchPrefixes.fromConfig(repository.getConfig());
    if (flow == null) {
      return NONE;
    }

    final Branch develop = flow.getDevelopBranch();
    final Branch main = flow.getMasterBranch();
    if (head.equals(develop) || head.equals(main)) {
      return NONE;
    }

    final ObjectId developId = state.objectIdOf(develop);
    final ObjectId mainId = state.objectIdOf(main);
    // A branch is kept only when its ref resolves to an id, so refA is non-null exactly when
    // startB is, and refB exactly when startC is.
    return new FlowRefs(developId != null ? develop : null, mainId != null ? main : null, state.objectIdOf(head), developId, mainId);
  }
}
