package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Computes the blame of a file of a repository with git blame.
 */
final class BlameCalculator {
    /** What to blame: the file (relative to the repository root) at the revision, or in the working tree without one. */
    record Options(@NotNull GitClient git, @NotNull String path, @Nullable ObjectId revision) {
    }

    private BlameCalculator() {
    }

    @NotNull
    static BlameResult calculate(@NotNull Repository2 repository, @NotNull Options options) throws GitException {
        return new BlameResult(BlameWindow.load(repository.getRootDir(), options.path(), options.revision(), options.git()));
    }
}
