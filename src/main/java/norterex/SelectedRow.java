package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The selected row of the repository table: the repository and its path.
 */
final class SelectedRow {
    @NotNull
    private final FileStatus repo;

    SelectedRow(@NotNull FileStatus repo) {
        this.repo = repo;
    }

    @NotNull
    FileStatus getRepo() {
        return repo;
    }

    @NotNull
    Path getPath() {
        return repo.getPath();
    }
}
