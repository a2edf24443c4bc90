package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a log is to show once it is loaded: the commit to select and the paths to select in it.
 */
public final class PendingTarget {
    @Nullable
    private final ObjectId commit;
    @NotNull
    private final List<ContextRef> paths;

    public PendingTarget(@Nullable ObjectId commit, @NotNull List<ContextRef> paths) {
        this.commit = commit;
        this.paths = List.copyOf(paths);
    }

    @Nullable
    public ObjectId getCommit() {
        return commit;
    }

    @NotNull
    public List<ContextRef> getPaths() {
        return paths;
    }

    @Override
    public String toString() {
        return "commit=" + commit + ";paths=" + paths;
    }
}
