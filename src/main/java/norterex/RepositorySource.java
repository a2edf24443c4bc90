package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The known repository below which a repository is added, e.g. the repository of a new worktree.
 */
public final class RepositorySource {
    @NotNull
    private final Path parentKey;

    public RepositorySource(@NotNull Path parentKey) {
        this.parentKey = parentKey;
    }

    @NotNull
    public Path getParentKey() {
        return parentKey;
    }
}
