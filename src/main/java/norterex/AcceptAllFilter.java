/*
 * A filter that lets every pull request through and leaves the search query as the single given
 * string.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class AcceptAllFilter implements PullRequestFilter
{
    @Override
    public boolean matches(@NotNull GitHubPullRequest prd)
    {
        return true;
    }

    @NotNull
    @Override
    public List createQueryStrings(@NotNull String initialFilter)
    {
        return List.of(initialFilter.toString());
    }
}
