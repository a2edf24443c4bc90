/*
 * Implements the context by delegating to a pull request service and keeps a retry counter for
 * searches. getUser, getRepositories and getForks forward straight to the service. search turns a
 * node chain into head: and base: qualifiers through a query-string callback, then keeps only the
 * first part of the service's result.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PullRequestContextImpl implements PullRequestContext
{
    @NotNull
    private final RetryCounter session;

    final GitHubPullRequestService service;

    public PullRequestContextImpl(GitHubPullRequestService service, @NotNull RetryCounter session)
    {
        this.service = service;
        this.session = session;
    }

    @Override
    public AuthorIdentity getUser()
    {
        return service.getUser();
    }

    @Override
    public List getRepositories()
    {
        return service.listBranches();
    }

    @Override
    public List getForks()
    {
        return service.listCollaborators();
    }

    @Override
    public SiteResult search(@Nullable final NodeChain chain, boolean withForks)
    {
        // The lambda takes an initial query string and returns a one-element list holding the
        // final query.
        return (SiteResult) service.searchOpenPullRequests(initialQueryString -> {
            // Without a chain the query is left unchanged.
            if (chain == null)
            {
                return List.of(initialQueryString);
            }

            final StringBuilder sb = new StringBuilder(initialQueryString);
            // All qualifiers build up in one string. For example, initial "is:pr" with an entry
            // for local node feature and an exclusion for main gives "is:pr head:feature
            // base:main". Any other item type throws.
            for (final NodeChain item : (Iterable<NodeChain>) chain)
            {
                switch (item)
                {
                    case NodeChainEntry resolved ->
                    {
                        // Both node kinds must be local, since only their short names are
                        // appended.
                        Assertions.assertTrue(resolved.node.isLocal());
                        sb.append(" head:").append(resolved.node.getShortName());
                    }
                    case NodeChainExclusion resolved ->
                    {
                        Assertions.assertTrue(resolved.node.isLocal());
                        sb.append(" base:").append(resolved.node.getShortName());
                    }

                    default -> throw new GitRuntimeException();
                }
            }

            return List.of(sb.toString());
        }, session, withForks).first;
    }
}
