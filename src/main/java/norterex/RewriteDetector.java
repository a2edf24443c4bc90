package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Tells whether a local branch that diverged from its remote branch was rewritten (rebased, amended, ...): the commits
 * that only the remote branch has were on the local branch before, as its reflog shows.
 */
public final class RewriteDetector {
    private RewriteDetector() {
    }

    /** Whether at least {@code minCount} of the commits only the remote branch has were on the local branch before. */
    public static boolean isRewritten(@NotNull Branch localRef, @NotNull Branch remoteRef, @NotNull RepoRefState state, int minCount,
                                      @NotNull Repository2 repo) throws GitException {
        final List<ObjectId> remoteOnly = collectRemoteOnly(localRef, remoteRef, state, repo);
        final Set<Object> former = new HashSet<>(Repository2.collectRefCommits(localRef, repo));
        return remoteOnly.stream().filter(former::contains).count() >= Math.max(minCount, 1);
    }

    /**
     * Whether the local branch is a rewrite of the whole remote branch: the remote branch's commit was on it before
     * (reachable from one of its former tips), so every commit only the remote branch has was on it and the remote branch
     * has no new commits.
     */
    public static boolean isCompleteRewrite(@NotNull Branch localRef, @NotNull Branch remoteRef, @NotNull RepoRefState state, int minCount,
                                            @NotNull Repository2 repo) throws GitException {
        final ObjectId remoteId = state.resolveObjectId(remoteRef);
        final List<ObjectId> former = Repository2.collectRefCommits(localRef, repo);
        if (remoteId == null || former.isEmpty()) {
            return false;
        }
        final CacheWalker walker = Repository2.newContext(repo);
        walker.update(Lists.union(state.getRefDatabase().getNoteRefs(), former), () -> repo, ProcessingListener.NOOP);
        final CommitComparator comparator = CommitComparator.create(walker, id -> {
        });
        former.forEach(comparator::addFirst);
        comparator.addSecond(remoteId);
        return comparator.isFullyReachable();
    }

    @NotNull
    private static List<ObjectId> collectRemoteOnly(@NotNull Branch localRef, @NotNull Branch remoteRef, @NotNull RepoRefState state,
                                                    @NotNull Repository2 repo) throws GitException {
        final ObjectId localId = state.resolveObjectId(localRef);
        final ObjectId remoteId = state.resolveObjectId(remoteRef);
        final List<ObjectId> remoteOnly = new ArrayList<>();
        if (localId != null && remoteId != null) {
            final CommitComparator comparator = CommitComparatorFactory.create(state.getRefDatabase(), Set.of(), repo).build();
            CommitComparator.collectDifferences(localId, remoteId, new ArrayList<>(), remoteOnly, comparator);
        }
        return remoteOnly;
    }
}
