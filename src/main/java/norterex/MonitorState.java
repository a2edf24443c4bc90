package norterex;

import java.nio.file.Path;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a watched worktree shares with its peers: the common Git directory, the working directories,
 * the branch checked out and the number of changes last seen.
 */
final class MonitorState {
    @NotNull
    final Path directory;
    @NotNull
    final Set workdirs;
    @Nullable
    final String refName;
    @Nullable
    final Integer count;

    MonitorState(@NotNull Path directory, @NotNull Set workdirs, @Nullable String refName, @Nullable Integer count) {
        this.directory = directory;
        this.workdirs = workdirs;
        this.refName = refName;
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MonitorState other && directory.equals(other.directory) && workdirs.equals(other.workdirs)
                            && Objects.equals(refName, other.refName) && Objects.equals(count, other.count);
    }

    @Override
    public int hashCode() {
        return Objects.hash(directory, workdirs, refName, count);
    }
}
