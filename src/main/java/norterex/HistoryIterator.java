package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the history of a repository through its own object source, bounded by a count of commits.
 */
public class HistoryIterator {
    private static volatile boolean initialized;

    @NotNull
    private final Supplier<ObjectStreamSource> sourceFactory;
    @NotNull
    private final GitConfig config;
    private final int gcPriority;
    private final int maxCommitCount;
    @NotNull
    private final Supplier<ThreadGuard> guard;

    public static void init() {
        initialized = true;
    }

    public HistoryIterator(@NotNull Supplier<ObjectStreamSource> sourceFactory, @NotNull GitConfig config, int gcPriority, int maxCommitCount, @NotNull Supplier<ThreadGuard> guard) {
        if (!initialized) {
            throw new IllegalStateException("Repository2.initialize() was not called");
        }
        this.sourceFactory = sourceFactory;
        this.config = config;
        this.gcPriority = gcPriority;
        this.maxCommitCount = maxCommitCount;
        this.guard = guard;
    }
}
