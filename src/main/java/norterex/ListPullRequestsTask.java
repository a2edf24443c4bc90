/*
 * Searches GitHub pull requests with a query string one page at a time and appends each converted
 * pull request to values.
 */
package norterex;

import com.miratra.norterex.graphql.github.SgGitHubClient;
import com.miratra.norterex.graphql.github.fragment.PullRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the GitHub pull requests that match a search query, page by page.
 */
final class ListPullRequestsTask extends GitHubPagedTask {
    /**
     * Grows across all pages read and is never cleared here, so it holds the results of the whole
     * search.
     */
    final List<GitHubPullRequest> values = new ArrayList<>();
    @NotNull
    private final String query;
    private final int pageSize;
    @NotNull
    private final ObjectIdFactory objectIdFactory;

    ListPullRequestsTask(@NotNull SgGitHubClient client, @NotNull String query, int pageSize, @NotNull RetryCounter firstPageRetryCounter,
                         @NotNull ObjectIdFactory objectIdFactory, @Nullable Runnable onExecutionError) {
        super(client, firstPageRetryCounter, onExecutionError);
        this.query = query;
        this.pageSize = pageSize;
        this.objectIdFactory = objectIdFactory;
    }

    @NotNull
    @Override
    protected SgGitHubClient.Page readPage(int index, @Nullable String cursor) {
        // Only the cursor selects the page; index is not used because the search is a single
        // connection.
        final SgGitHubClient.Page page = await(read -> client.searchPullRequests(query, pageSize, cursor, read));
        for (Map<String, Object> node : page.nodes) {
            // the search also answers issues, which come without pull request fields
            if (node.containsKey("headRefName")) {
                final GitHubPullRequest pullRequest = GitHubGraphQlService.toPullRequest(PullRequest.fromJson(node), objectIdFactory);
                // toPullRequest can return null, and such nodes are left out of values.
                if (pullRequest != null) {
                    values.add(pullRequest);
                }
            }
        }
        return page;
    }
}
