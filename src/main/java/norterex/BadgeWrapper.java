package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The worktree badge of a branch with the state of that worktree: 0 when it is unmodified, more when it has changes,
 * null when it is not known.
 */
public final class BadgeWrapper {
    @NotNull
    private final Badge worktree;
    @Nullable
    private final Integer indexStatus;

    public BadgeWrapper(@NotNull Badge worktree, @Nullable Integer indexStatus) {
        this.worktree = worktree;
        this.indexStatus = indexStatus;
    }

    @NotNull
    public Badge getWorktree() {
        return worktree;
    }

    @Nullable
    public Integer getIndexStatus() {
        return indexStatus;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof BadgeWrapper other && worktree.getPath().equals(other.worktree.getPath())
                && Objects.equals(indexStatus, other.indexStatus);
    }

    @Override
    public int hashCode() {
        return worktree.getPath().hashCode() * 31 + Objects.hashCode(indexStatus);
    }
}
