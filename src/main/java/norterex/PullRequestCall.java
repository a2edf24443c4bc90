package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * A call on a pull request service whose result is not kept.
 */
@FunctionalInterface
public interface PullRequestCall
{
    /**
     * May throw IOException; nothing is returned, so only the call's side effects count.
     */
    void run(@NotNull GitHubPullRequestService service) throws IOException;
}
