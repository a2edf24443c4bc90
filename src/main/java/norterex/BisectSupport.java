package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the state of a bisect that runs in a repository.
 */
final class BisectSupport {
    private BisectSupport() {
    }

    /** The bisect state of the model's repository, null when no bisect runs. */
    @Nullable
    static BisectState getState(@NotNull Model model) {
        final RepositoryOptions options = model.getConfigSource();
        // Without the model's config source, the user's global config under the home directory is
        // used. The repository is closed once the state is read.
        try (Repository2 repository = Repository2.openGitDir(model.getDirectory(), options != null ? options
                : GitConfigLocations.create(System.getProperty("user.home"), null))) {
            return BisectState.load(repository);
        }
    }
}
