/*
 * Builds the action settings for the selected repository: a model read from the repository at its
 * path, plus the changed files of its loaded tab status. A missing or unavailable repository gives
 * null instead.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the model of the repository selected in the working tree window, for the actions that work on it.
 */
final class BranchesOutputFactory {
    private BranchesOutputFactory() {
    }

    @Nullable
    static ActionSettingsHolder create(@Nullable FileStatus repository, @NotNull GitConfigLocations config, @NotNull CommitNetProvider commitNets) {
        if (repository == null || !repository.isAvailable()) {
            return null;
        }
        final Path root = repository.getPath();
        Model model;
        // The model is created while the handle is open; try-with-resources closes the handle once
        // Model.create returns.
        try (PooledRepository handle = new PooledRepository(Repository2.open(root, null, config))) {
            model = Model.create(root, handle, null);
        } catch (GitException | RefException ex) {
            // If opening the repository or reading its refs fails, the model is built from the
            // path and config alone, so the result still has a model.
            model = Model.create(root, config);
        }
        final TabState loaded = TabState.of(repository);
        final RepositoryStatus status = loaded != null ? loaded.getStatus() : null;
        // Without a loaded tab state or status, the file list is empty rather than null.
        return new ActionSettingsHolder(model, status != null ? status.getFiles() : List.of());
    }
}
