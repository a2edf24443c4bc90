package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs an action on a hosted repository in the background, apart from the actions of the repository's window.
 */
public interface IsolatedRunner {
    /**
     * @param repository the repository the action works on
     * @param titles     the title and description of what the action creates, for its progress
     */
    void run(@NotNull RepoId repository, @NotNull ApiPair<String, String> titles, @NotNull ActionRunner action);
}
