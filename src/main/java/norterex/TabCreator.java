package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Opens what the changes view of the working tree window shows of a repository anew: reloads the repository in the
 * background and tells the repository panel once it is done.
 */
final class TabCreator {
    @NotNull
    private final RepositoryPanel repositoryPanel;
    @NotNull
    private final Executor executor;
    @NotNull
    private final RepoListener.Repositories repositories;

    TabCreator(@NotNull TabSettings tabSettings, @NotNull RepositoryPanel repositoryPanel, @NotNull UiSettings uiSettings,
               @NotNull Executor executor, @NotNull RepoListener.Repositories repositories, @NotNull UiContext uiContext) {
        this.repositoryPanel = repositoryPanel;
        this.executor = executor;
        this.repositories = repositories;
    }

    /** Reloads the repository, then runs the follow-up on the repository panel. */
    void reload(@NotNull FileStatus repository, @NotNull Runnable then) {
        executor.execute(() -> {
            repositories.refresh(repository.getPath());
            repositoryPanel.run(then);
        });
    }
}
