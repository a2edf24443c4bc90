package norterex;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Tells which commits a walk from some heads may take over: the parents that no other (marked) commit reaches,
 * each handed out once.
 */
final class NodeMarker {
    private final Set<Commit3> marked;
    private final Set<Commit3> seen;

    NodeMarker(@NotNull CacheStatistics statistics) {
        this.marked = new HashSet<>(Math.max(16, statistics.getEntryCount() / 4));
        this.seen = new HashSet<>();
    }

    /** Records that {@code parent} is reached from {@code child}, a commit outside the walk. */
    void mark(@NotNull Commit3 parent, @NotNull Commit3 child) {
        marked.add(parent);
    }

    /** Hands the parents of the node that are neither marked nor handed out before to the consumer. */
    void expand(@NotNull Commit3 node, @NotNull Consumer<Commit3> consumer) {
        for (Commit3 parent : node.getParents()) {
            if (!marked.contains(parent) && seen.add(parent)) {
                consumer.accept(parent);
            }
        }
    }

    /** Records that the node has been taken over, so that no later walk hands it out again. */
    void finish(@NotNull Commit3 node) {
        seen.add(node);
        marked.add(node);
    }
}
