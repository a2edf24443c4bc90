/*
 * Fetches the viewer's repositories one page per readPage call and collects them into values. The
 * fork, organization and private flags and the page size are fixed at construction. The base class
 * drives the paging and supplies the cursor. Each page's nodes are converted with the URL scheme
 * and stored under the repository's full name. A name seen twice therefore keeps one entry, with
 * its latest info and its first position in the map.
 */
package norterex;

import com.miratra.norterex.graphql.github.SgGitHubClient;
import com.miratra.norterex.graphql.github.fragment.RepositoryResult;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the repositories of the GitHub viewer page by page, keyed by their full name.
 */
final class RepositoryListing extends GitHubPagedTask {
    final Map<String, RepositoryInfo> values = new LinkedHashMap<>();
    @NotNull
    private final UrlScheme urlScheme;
    private final boolean forks;
    private final boolean organizations;
    private final boolean privateRepositories;
    private final int pageSize;
    @Nullable
    private final Consumer progressConsumer;

    RepositoryListing(@NotNull SgGitHubClient client, @NotNull UrlScheme urlScheme, boolean forks, boolean organizations, boolean privateRepositories,
                      int pageSize, int branchPageSize, int issuePageSize, int pullRequestPageSize,
                      @Nullable Consumer progressConsumer, @Nullable Runnable onExecutionError) {
        super(client, null, onExecutionError);
        this.urlScheme = urlScheme;
        this.forks = forks;
        this.organizations = organizations;
        this.privateRepositories = privateRepositories;
        this.pageSize = pageSize;
        this.progressConsumer = progressConsumer;
    }

    @NotNull
    @Override
    protected SgGitHubClient.Page readPage(int index, @Nullable String cursor) {
        final SgGitHubClient.Page page = await(read -> client.listViewerRepositories(forks, organizations, privateRepositories, pageSize, cursor, read));
        for (Map<String, Object> node : page.nodes) {
            final RepositoryInfo info = GitHubGraphQlService.toRepository(RepositoryResult.fromJson(node), urlScheme);
            values.put(info.getRepository().getFullName(), info);
        }
        if (progressConsumer != null) {
            // Reports the running total of distinct names, not the page's count: after pages of 50
            // and 30 new names it receives 50, then 80.
            progressConsumer.accept(values.size());
        }
        return page;
    }
}
