package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A refresh of the log for the given commits: with the roots included it builds the graph anew, else it updates it;
 * the excluded commits are read anew.
 */
public abstract class CommitFilterBase implements RefUpdateSource {
    @NotNull
    private final Set<ObjectId> ids;
    private final boolean includeRoots;
    @NotNull
    private final Set<ObjectId> excluded;

    protected CommitFilterBase(@NotNull Set ids, boolean includeRoots, @NotNull Set excluded) {
        this.ids = Set.copyOf(ids);
        this.includeRoots = includeRoots;
        this.excluded = Set.copyOf(excluded);
    }

    @NotNull
    public abstract LogFlags getFlags(@NotNull CommitId state);

    @NotNull
    @Override
    public Collection<ObjectId> getInvalidatedIds() {
        return excluded;
    }

    @NotNull
    @Override
    public Collection<ObjectId> getHintIds() {
        return ids;
    }

    @Override
    public boolean isIncremental() {
        return !includeRoots;
    }

    @NotNull
    @Override
    public SortMode getSortMode(@NotNull CommitId state) {
        return getFlags(state) == LogFlags.NONE ? SortMode.DEFAULT : SortMode.TOPOLOGICAL;
    }
}
