/*
 * Builds a hosted repository for a head and base branch pair and a head commit; settings and URLs
 * may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface PullRequestFactory
{
    HostedRepo create(@Nullable RepoSettings repository, @Nullable CloneUrls url, @NotNull Branch head, @NotNull Branch base, @NotNull ObjectId prHead);
}
