package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A path of a repository to refresh, how deep, and whether it is to be refreshed even when a file monitor
 * watches it.
 */
public final class RefreshSpec {
    @NotNull private final FilePath path;
    @NotNull private final AccessMode mode;
    private final boolean forced;

    public RefreshSpec(@NotNull FilePath path, @NotNull AccessMode mode, boolean forced) {
        this.path = path;
        this.mode = mode;
        this.forced = forced;
    }

    @NotNull
    public FilePath getPath() {
        return path;
    }

    @NotNull
    public AccessMode getAccessMode() {
        return mode;
    }

    @NotNull
    public AccessMode getMode() {
        return mode;
    }

    public boolean isForced() {
        return forced;
    }

    public boolean isFull() {
        return forced;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RefreshSpec other && path.equals(other.path) && mode == other.mode && forced == other.forced;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, mode, forced);
    }
}
