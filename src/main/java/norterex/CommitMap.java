package norterex;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Values kept per node of the commit graph during a walk, e.g. the children of each commit.
 */
public final class CommitMap {
    @NotNull
    private final Map<Commit3, Object> values = new HashMap<>();
    @Nullable
    private final Function<Commit3, ?> factory;

    public CommitMap() {
        this(null);
    }

    /** A map that creates the value of a node with {@code factory} when {@link #addAll} is asked to. */
    public CommitMap(@Nullable Function<Commit3, ?> factory) {
        this.factory = factory;
    }

    /** Starts a new walk over the graph the statistics are of. */
    public void init(@NotNull CacheStatistics statistics) {
        values.clear();
    }

    @Nullable
    public Object get(@NotNull Commit3 commit) {
        return values.get(commit);
    }

    public void put(@NotNull Commit3 commit, @NotNull Object value) {
        values.put(commit, value);
    }

    public void addAll(@NotNull Collection<Commit3> commits) {
        if (factory == null) {
            throw new IllegalStateException("no factory");
        }
        for (Commit3 commit : commits) {
            values.computeIfAbsent(commit, factory);
        }
    }

    @NotNull
    public Object getOrCreate(@NotNull Commit3 commit, @NotNull Function<Commit3, ?> create) {
        return values.computeIfAbsent(commit, create);
    }
}
