package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the changed files of a working tree with their index state: the staged ones, and on request the others.
 */
public final class StatusCommand {
    /** A changed file and whether it is staged. */
    public record Entry(@NotNull ContextRef path, @NotNull IndexState indexState) {
        @NotNull
        public ContextRef getPath() {
            return path;
        }

        @NotNull
        public IndexState getIndexState() {
            return indexState;
        }
    }

    @NotNull
    private final GitRepository repository;
    @NotNull
    private final CancelMonitor monitor;
    private boolean includeUntracked = true;

    private StatusCommand(@NotNull GitRepository repository, @NotNull CancelMonitor monitor) {
        this.repository = repository;
        this.monitor = monitor;
    }

    @NotNull
    public static StatusCommand create(@NotNull GitRepository repository, @NotNull CancelMonitor monitor) {
        return new StatusCommand(repository, monitor);
    }

    /** Whether the changed files that are not staged, untracked ones included, are listed, too. */
    @NotNull
    public StatusCommand includeUntracked(boolean includeUntracked) {
        this.includeUntracked = includeUntracked;
        return this;
    }

    /**
     * Staged paths come first, then unstaged ones, and each path is reported only once.
     */
    public void run(@NotNull Consumer<Entry> consumer) throws GitException {
        final DiffCommand diff = repository.createPushOperations();
        // Held in a HashSet, so staged paths are reported in hash order and duplicates collapse
        // into one.
        final Set<ContextRef> staged = new HashSet<>((List<ContextRef>) diff.getModifiedPaths(true, IgnoreMode.NONE));
        for (ContextRef path : staged) {
            // Cancellation is checked before each entry is passed on.
            monitor.checkCancelled();
            // Every staged path is reported as MODIFIED, whatever kind of change it has.
            consumer.accept(new Entry(path, IndexState.MODIFIED));
        }
        if (includeUntracked) {
            for (ContextRef path : (List<ContextRef>) diff.getStatus(false, false, CancelToken.NONE)) {
                monitor.checkCancelled();
                // Paths already reported as staged are skipped here.
                if (!staged.contains(path)) {
                    consumer.accept(new Entry(path, IndexState.unchanged));
                }
            }
        }
    }
}
