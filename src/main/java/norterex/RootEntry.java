package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bookkeeping for one root in WorktreeManager, which changes it on the UI thread.
 */
final class RootEntry {

    public RootEntry(@NotNull Path root) {
        this.root = root;
    }

    @Override
    public String toString() {
        return this.root.toString();
    }

    final Path root;
    /**
     * True once opened by openRoot; only unwatched entries still in the map get a monitor.
     */
    boolean watched;
    @Nullable
    MonitorState status;
    @Nullable
    ScanTask scanTask;
    @Nullable
    MonitorHandle monitor;
    /** The part of the ref names below this root that its rows leave out, null for none. */
    @Nullable
    String prefix;

    @Nullable
    public String getPrefix() {
        return this.prefix;
    }
}
