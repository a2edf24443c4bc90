package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Maps a repository reference to its pull request store.
 */
public interface RepositoryResolver
{
    GitHubPullRequestStore resolve(@NotNull RepoRef ref);
}
