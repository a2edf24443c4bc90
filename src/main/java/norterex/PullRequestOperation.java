package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * A single action against the pull request service that returns an untyped result and may throw
 * IOException.
 */
public interface PullRequestOperation
{
    Object run(@NotNull GitHubPullRequestService pr) throws IOException;
}
