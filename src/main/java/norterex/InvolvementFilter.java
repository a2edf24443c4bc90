/*
 * Selects pull requests that involve one user, and optionally unassigned ones too, both as an
 * in-memory match and as search query strings.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

class InvolvementFilter implements PullRequestFilter
{
    final AuthorIdentity user;
    final boolean includeUnassigned;

    InvolvementFilter(AuthorIdentity user, boolean includeUnassigned)
    {
        this.user = user;
        this.includeUnassigned = includeUnassigned;
    }

    @Override
    public boolean matches(@NotNull GitHubPullRequest prd)
    {
        // Because && binds tighter than ||, the unassigned flag counts only when the reviewer list
        // is empty; Objects.equals tolerates a null author.
        return Objects.equals(user, prd.getAuthor())
                || prd.getReviewers().contains(user)
                || prd.getReviewers().isEmpty() && includeUnassigned
                || prd.getParticipants().contains(user);
    }

    @NotNull
    @Override
    public List createQueryStrings(@NotNull final String initialFilter)
    {
        final List result = new ArrayList();
        result.add(initialFilter + " involves:" + user.getDisplayName());
        // Unassigned pull requests get a second, separate query instead of a wider first one, so
        // the result holds one or two strings.
        if (includeUnassigned)
        {
            result.add(initialFilter + " no:assignee");
        }

        return result;
    }

}
