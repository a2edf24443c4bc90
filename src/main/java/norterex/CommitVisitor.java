package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks the commits of a commit net from start commits towards their ancestors, each commit once.
 */
public final class CommitVisitor {
    /** Is told of each commit with its position in the walk; returns false to end the walk. */
    @FunctionalInterface
    public interface Callback {
        boolean visit(@NotNull ObjectId id, int order, @NotNull Position position) throws GitException;
    }

    /** Is told of the parents of a commit in order; returns false to stop. */
    @FunctionalInterface
    public interface ParentCallback {
        boolean visit(@NotNull ObjectId parent, int index, int count) throws GitException;
    }

    /** Is told of each commit with its parent count and distance; returns false to leave out the commit's ancestors. */
    @FunctionalInterface
    public interface WalkCallback {
        boolean visit(@NotNull ObjectId id, int parentCount, @NotNull WalkInfo info) throws GitException;
    }

    /** Where a walk is: the distance of the commit from the nearest start commit. */
    public static final class WalkInfo {
        private final int depth;

        WalkInfo(int depth) {
            this.depth = depth;
        }

        public int getDepth() {
            return depth;
        }
    }

    /** The commit at which the walk is. */
    public static final class Position {
        @NotNull
        private final Commit3 node;
        @NotNull
        private final CommitGraphAccess graph;

        Position(@NotNull Commit3 node, @NotNull CommitGraphAccess graph) {
            this.node = node;
            this.graph = graph;
        }

        public boolean forEachParent(@NotNull ParentCallback callback) throws GitException {
            // Hands the callback the parent ids in place of the graph's nodes.
            return graph.forEachParent(node, (parent, index, count) -> callback.visit(parent.getId(), index, count));
        }

        /** Visits the ancestors breadth-first, each once, with their distance from this commit and their parent index. */
        public boolean walk(@NotNull ParentCallback callback) throws GitException {
            final Set<Commit3> seen = new HashSet<>();
            List<Commit3> level = List.of(node);
            // Each round handles one distance and collects in next the parents not seen before. So
            // each ancestor is reported once, at the smallest distance it is reached by, with its
            // index under the first commit that reached it.
            for (int distance = 0; !level.isEmpty(); distance++) {
                final List<Commit3> next = new ArrayList<>();
                // The lambda needs an effectively final copy of the loop counter.
                final int depth = distance;
                for (Commit3 commit : level) {
                    final boolean goOn = graph.forEachParent(commit, (parent, index, count) -> {
                        if (seen.add(parent)) {
                            next.add(parent);
                            // The callback gets the distance as its second argument and the parent
                            // index as its third; distance 0 means a parent of this commit.
                            return callback.visit(parent.getId(), depth, index);
                        }
                        return true;
                    });
                    // A false from the callback ends the whole walk, not just this commit's
                    // parents.
                    if (!goOn) {
                        return false;
                    }
                }
                level = next;
            }
            return true;
        }
    }

    @NotNull
    private final CacheWalker net;

    @Nullable
    private final Supplier<Repository2> repository;

    private CommitVisitor(@NotNull CacheWalker net, @Nullable Supplier<Repository2> repository) {
        this.net = net;
        this.repository = repository;
    }

    /** A visitor of the net that has been loaded for the roots. */
    @NotNull
    public static CommitVisitor create(@NotNull Set roots, @NotNull CacheWalker net) {
        return new CommitVisitor(net, null);
    }

    /** A visitor that can also {@link #walk} the commits as the repository holds them. */
    @NotNull
    public static CommitVisitor create(@NotNull NoteRefs refs, @NotNull Set roots, @NotNull CacheWalker net, @NotNull Supplier<Repository2> repository) {
        return new CommitVisitor(net, repository);
    }

    /** Walks breadth-first from the start commits to their ancestors, each once, reading them from the repository. */
    public void walk(@NotNull Set<ObjectId> starts, @NotNull WalkCallback callback) throws GitException {
        // Only a visitor from the create method that takes a repository has a supplier here.
        final Repository2 repo = Assertions.notNull(repository, "no-repository").get();
        // Starts are marked seen up front, so a start that is also an ancestor of another start is
        // visited once, at depth 0.
        final Set<ObjectId> seen = new HashSet<>(starts);
        List<ObjectId> level = new ArrayList<>(starts);
        for (int depth = 0; !level.isEmpty(); depth++) {
            final List<ObjectId> next = new ArrayList<>();
            for (ObjectId id : level) {
                final CommitInfo4 commit = repo.readTree(id);
                if (!callback.visit(id, commit.getParentCount(), new WalkInfo(depth))) {
                    // A false answer prunes only this commit's parents. They are still visited if
                    // another commit reaches them.
                    continue;
                }
                for (ObjectId parent : commit.getParents()) {
                    if (seen.add(parent)) {
                        next.add(parent);
                    }
                }
            }
            level = next;
        }
    }

    public void visit(@NotNull Set starts, @NotNull Callback callback) throws GitException {
        // The arrays are mutable holders, because the lambda cannot assign locals.
        final int[] order = {0};
        final boolean[] stopped = {false};
        net.walk(starts, (node, graph) -> {
            // Once stopped, any further call the net makes is answered with false without telling
            // the callback.
            if (stopped[0]) {
                return false;
            }
            // Order counts the commits handed to the callback, starting at 0.
            stopped[0] = !callback.visit(node.getId(), order[0]++, new Position(node, graph));
            return !stopped[0];
        });
    }
}
