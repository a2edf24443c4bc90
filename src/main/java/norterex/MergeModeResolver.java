package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Finds out what merging a commit into HEAD does: nothing, a fast-forward or a real merge; with the caution to show
 * when the current branch should not be merged into directly.
 */
public final class MergeModeResolver {
    private MergeModeResolver() {
    }

    @NotNull
    public static BaseInfo<MergeMode, String> resolve(@NotNull ObjectId commit, @NotNull RepoRef repoRef,
                                                      @NotNull ClientEnvironmentFactory factory, @NotNull CancelToken cancelToken) throws GitException {
        // The caution is only looked up for a Model; other refs get none.
        final String caution = repoRef instanceof Model model ? BranchPrefixes.warningFor(model, "merging") : null;
        try (GitRepository repository = factory.createClientEnvironment(repoRef)) {
            final PooledRepository handle = repository.openHandle();
            final ObjectId head = handle.getHeadId();
            // Without a HEAD commit there is nothing to merge with, so the branch just moves to
            // the commit.
            if (head == null) {
                return new BaseInfo<>(MergeMode.fastForward, caution);
            }
            final List<ObjectId> bases = MergeBaseFinder.findMergeBases(commit, head, handle.getConfig(), cancelToken);
            // The commit being a merge base means HEAD already contains it.
            if (bases.contains(commit)) {
                return new BaseInfo<>(MergeMode.noop, caution);
            }
            // HEAD being a merge base means it is an ancestor of the commit, so it can move
            // forward.
            return new BaseInfo<>(bases.contains(head) ? MergeMode.fastForward : MergeMode.regular, caution);
        }
    }
}
