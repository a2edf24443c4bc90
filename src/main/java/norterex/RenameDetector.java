package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the files that were renamed or copied between two trees of a repository.
 */
public final class RenameDetector {
    @NotNull private final Repository2 repository;

    private RenameDetector(@NotNull Repository2 repository) {
        this.repository = repository;
    }

    @NotNull
    public static RenameDetector create(@NotNull Repository2 repository) {
        return new RenameDetector(repository);
    }
}
