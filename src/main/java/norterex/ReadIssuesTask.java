/*
 * Reads the issues of a GitHub repository page by page through the GraphQL client. Each readPage
 * call requests pageSize issues at the given cursor, converts the raw JSON nodes into issue data
 * and hands them to the consumer before it returns the page.
 */
package norterex;

import com.miratra.norterex.graphql.github.SgGitHubClient;
import com.miratra.norterex.graphql.github.fragment.IssueNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the open issues of a GitHub repository page by page and hands each page to a consumer.
 */
final class ReadIssuesTask extends GitHubPagedTask {
    @NotNull
    private final String owner;
    @NotNull
    private final String name;
    private final int pageSize;
    @NotNull
    private final Consumer resultConsumer;
    @Nullable
    private final CancelToken cancelToken;

    ReadIssuesTask(@NotNull SgGitHubClient client, @NotNull String owner, @NotNull String name, int pageSize, @NotNull Consumer resultConsumer,
                   @Nullable Runnable onExecutionError, @Nullable CancelToken cancelToken) {
        super(client, null, onExecutionError);
        this.owner = owner;
        this.name = name;
        this.pageSize = pageSize;
        this.resultConsumer = resultConsumer;
        this.cancelToken = cancelToken;
    }

    @NotNull
    @Override
    protected SgGitHubClient.Page readPage(int index, @Nullable String cursor) {
        // Checked before each request, so a cancel stops the reading at the next page by throwing
        // AbortException.
        if (cancelToken != null && cancelToken.isCancelled()) {
            throw new AbortException("Cancelled");
        }
        final SgGitHubClient.Page page = await(read -> client.listIssues(owner, name, pageSize, cursor, read));
        final List<IssueNodeData> issues = new ArrayList<>();
        // Each node map is parsed as an IssueNode and converted by GitHubGraphQlService, keeping
        // the page's order.
        for (Map<String, Object> node : page.nodes) {
            issues.add(GitHubGraphQlService.toIssueNode(IssueNode.fromJson(node)));
        }
        // The consumer gets a new list for each page, empty if the page has no nodes.
        resultConsumer.accept(issues);
        return page;
    }
}
