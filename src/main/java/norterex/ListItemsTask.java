/*
 * Collects the comments and review comments of a list of GitHub pull requests into one shared
 * list. Each pull request is read as two paged connections, so a connection index encodes both
 * which pull request and which kind of comment. readPage converts each node of a page into comment
 * data and appends what converts.
 */
package norterex;

import com.miratra.norterex.graphql.github.SgGitHubClient;
import com.miratra.norterex.graphql.github.fragment.IssueComment;
import com.miratra.norterex.graphql.github.fragment.PullRequestReviewComment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the comments and review comments of several GitHub pull requests, page by page for each.
 */
final class ListItemsTask extends GitHubPagedTask {
    /**
     * Raw list that accumulates results from every page of every connection, mixing
     * IssueCommentData and ReviewCommentData in the order pages are read.
     */
    final List values = new ArrayList();
    @NotNull
    private final RepoSettings repository;
    @NotNull
    private final List<String> pullRequestIds;
    @NotNull
    private final Map pullRequests;
    @NotNull
    private final Function commitGetter;
    private final int pageSize;

    ListItemsTask(@NotNull SgGitHubClient client, @NotNull RepoSettings repository, @NotNull List<String> pullRequestIds, @NotNull Map pullRequests,
                  @NotNull Function commitGetter, int pageSize, @Nullable RetryCounter firstPageRetryCounter, @Nullable Runnable onExecutionError) {
        super(client, firstPageRetryCounter, onExecutionError);
        this.repository = repository;
        this.pullRequestIds = pullRequestIds;
        this.pullRequests = pullRequests;
        this.commitGetter = commitGetter;
        this.pageSize = pageSize;
    }

    /** Two connections per pull request: its comments, then its review threads. */
    @Override
    protected int getConnectionCount() {
        return pullRequestIds.size() * 2;
    }

    @NotNull
    @Override
    protected SgGitHubClient.Page readPage(int index, @Nullable String cursor) {
        // Two consecutive indexes share one pull request: for example, index 5 gives position 5 /
        // 2 = 2 in pullRequestIds and, being odd, its review comments.
        final String id = pullRequestIds.get(index / 2);
        // The raw map is keyed by pull request id, and the cast takes its values to be
        // GitHubPullRequest.
        final GitHubPullRequest pullRequest = (GitHubPullRequest) pullRequests.get(id);
        // Even indexes read the pull request's comments, one page of at most pageSize nodes
        // starting after cursor.
        if (index % 2 == 0) {
            final SgGitHubClient.Page page = await(read -> client.listPullRequestComments(id, pageSize, cursor, read));
            for (Map<String, Object> node : page.nodes) {
                final IssueCommentData comment = GitHubGraphQlService.toIssueComment(IssueComment.fromJson(node), repository, pullRequest, commitGetter);
                // The conversion can return null for a node; such nodes are dropped, so a page may
                // add fewer values than it has nodes.
                if (comment != null) {
                    values.add(comment);
                }
            }
            return page;
        }
        // Odd indexes read the review comments of the same pull request.
        final SgGitHubClient.Page page = await(read -> client.listPullRequestReviewComments(id, pageSize, cursor, read));
        for (Map<String, Object> node : page.nodes) {
            final ReviewCommentData comment = GitHubGraphQlService.toReviewComment(PullRequestReviewComment.fromJson(node), repository, pullRequest, commitGetter);
            // Null conversions are skipped here as well.
            if (comment != null) {
                values.add(comment);
            }
        }
        return page;
    }
}
