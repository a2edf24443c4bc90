package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which commits the log graph takes in, within the range of commits to load, and reports each new node.
 */
public final class GraphUpdater {
    @NotNull
    private final Consumer<CommitChange> newNodeListener;
    @NotNull
    private final CommitLimit range;

    public GraphUpdater(@NotNull Consumer<CommitChange> newNodeListener, @NotNull CommitLimit range) {
        this.newNodeListener = newNodeListener;
        this.range = range;
    }

    public boolean accepts(@NotNull Commit3 node, boolean first) {
        return !range.isLimitReached(node.getId(), Commit3.getParentIds(node), first);
    }

    public void nodeAdded(@NotNull CommitChange node) {
        newNodeListener.accept(node);
    }
}
