/*
 * Gives access to the user, repositories and forks, and to a search that a node chain can
 * optionally narrow.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface PullRequestContext
{
    AuthorIdentity getUser();

    List getRepositories();

    SiteResult search(@Nullable NodeChain chain, boolean withForks);

    List getForks();
}
