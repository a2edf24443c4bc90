package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Whether the branch commands of the working tree window may change a repository now: it is known, loaded, and the
 * window runs no other work.
 */
final class CommitActionState {
    @NotNull
    private final RepositoryActionHost host;
    @NotNull
    private final ModelState models;

    CommitActionState(@NotNull RepositoryActionHost host, @NotNull ModelState models, @NotNull SettingsContext settings) {
        this.host = host;
        this.models = models;
    }

    boolean canModify(@NotNull FileStatus repository) {
        // All four must hold: the repository is available, registered, has a tab state, and the
        // window is not busy refreshing.
        return repository.isAvailable() && models.getRepositoryRegistry().find(repository.getPath()) != null
                && TabState.of(repository) != null && !host.getRefreshSink().isBusy();
    }
}
