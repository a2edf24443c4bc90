package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The state of the hosting providers for the repositories of a window, which listeners follow.
 */
public interface ProviderStateSource {
    /** Whether a provider is selected for the repository or a selection is pending. */
    boolean isActiveFor(@NotNull RepoRef repoRef);

    /**
     * Listeners hear when the provider state of a repository may have changed.
     */
    void addListener(@NotNull SourceChangeListener listener);

    /** Called when the repository changed, so that its provider state is read again. */
    void repositoryChanged(@NotNull RepoRef repoRef);
}
