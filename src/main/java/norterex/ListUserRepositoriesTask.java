/*
 * Each readPage call fetches one page of the viewer's organizations from the given cursor, then
 * pages through every repository of each organization, blocking on each request via await.
 * Repositories go into the values map by full name, so a repository seen again replaces the
 * earlier entry but keeps its first position in iteration order. The organization page itself is
 * returned.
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
 * Reads the repositories of the organizations of the GitHub viewer: a page of organizations per step,
 * all repositories of each, keyed by their full name.
 */
final class ListUserRepositoriesTask extends GitHubPagedTask {
    final Map<String, RepositoryInfo> values = new LinkedHashMap<>();
    private final int organizationPageSize;
    private final int repositoryPageSize;
    @NotNull
    private final UrlScheme urlScheme;
    @Nullable
    private final Consumer progressConsumer;

    ListUserRepositoriesTask(@NotNull SgGitHubClient client, int organizationPageSize, int repositoryPageSize, @NotNull UrlScheme urlScheme,
                             @Nullable Consumer progressConsumer, @Nullable Runnable onExecutionError) {
        super(client, null, onExecutionError);
        this.organizationPageSize = organizationPageSize;
        this.repositoryPageSize = repositoryPageSize;
        this.urlScheme = urlScheme;
        this.progressConsumer = progressConsumer;
    }

    @NotNull
    @Override
    protected SgGitHubClient.Page readPage(int index, @Nullable String cursor) {
        final SgGitHubClient.Page organizations = await(read -> client.listViewerOrganizations(organizationPageSize, cursor, read));
        for (Map<String, Object> organization : organizations.nodes) {
            final String login = (String) organization.get("login");
            String after = null;
            do {
                // The loop variable after changes, so its value is copied into an effectively
                // final local that the lambda can capture.
                final String start = after;
                final SgGitHubClient.Page page = await(read -> client.listOrganizationRepositories(login, repositoryPageSize, start, read));
                for (Map<String, Object> node : page.nodes) {
                    final RepositoryInfo info = GitHubGraphQlService.toRepository(RepositoryResult.fromJson(node), urlScheme);
                    values.put(info.getRepository().getFullName(), info);
                }
                // A null cursor ends the loop; the first request starts with after null, from the
                // first page.
                after = page.hasNextPage ? page.endCursor : null;
            } while (after != null);
            if (progressConsumer != null) {
                // After each organization, the consumer receives the running count of distinct
                // repositories gathered so far.
                progressConsumer.accept(values.size());
            }
        }
        return organizations;
    }
}
