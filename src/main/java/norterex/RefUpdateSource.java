package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * What a log refresh is to show: the refs of the new state and the commits that have changed.
 */
public interface RefUpdateSource {
    @NotNull
    LogRefs getRefs(@NotNull CommitId state);

    /** The commits whose data must be read anew. */
    @NotNull
    Collection<ObjectId> getInvalidatedIds();

    /** The commits that are to be shown in any case. */
    @NotNull
    Collection<ObjectId> getHintIds();

    /** Whether the refresh updates the current graph rather than building it anew. */
    boolean isIncremental();

    @NotNull
    SortMode getSortMode(@NotNull CommitId state);
}
