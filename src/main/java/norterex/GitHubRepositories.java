/*
 * Answers account questions and lists repositories through the GraphQL service taken from a
 * ConnectionContext, with page sizes read from settings. Listing can merge the user's own query
 * results with organization repositories, keyed by full name. @SneakyThrows lets checked
 * exceptions from the service escape the methods without wrapping.
 */
package norterex;

import com.miratra.q.core.prop.SettingsProvider;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public class GitHubRepositories {
    private static final SettingsProvider REPOSITORY_PAGE_SIZE = new GitHubRepositoryPageSizeProp();
    private static final SettingsProvider ORGANIZATION_PAGE_SIZE = new OrganizationPageSizeProp();
    private static final SettingsProvider ORGANIZATION_REPO_PAGE_SIZE = new OrganizationRepoPageSizeProp();
    private final GitHubGraphQlService service;

    public GitHubRepositories(@NotNull final ConnectionContext client) {
        super();
        // The context must come from a full constructor, because the proxy-only one gives a null
        // service and every method here would then throw NullPointerException.
        this.service = client.getService();
    }

    @SneakyThrows
    public String getUserName() {
        return StringUtil.notNull(this.service.getUserLogin());
    }

    @SneakyThrows
    public boolean hasRepository(final String url) throws IOException {
        final Holder accountType = new Holder();
        // The answer is true exactly when the service reports a non-null account type for the URL.
        accountType.set(this.service.getAccountType(url));

        return accountType.get() != null;
    }

    @SneakyThrows
    public void setUserName(final String userName) throws IOException {
        this.service.checkOrganizationAccess(userName);
    }

    /** The full names of the repositories the signed-in user owns. */
    @NotNull
    public List<String> createListing() {
        // The flags map positionally as in listRepositories below: public true, private false,
        // restricted false, no detail check. The repository page size fills all four page-size
        // slots.
        return service.listRepositories(UrlScheme.HTTPS, true, false, false,
                REPOSITORY_PAGE_SIZE.getValue(), REPOSITORY_PAGE_SIZE.getValue(), REPOSITORY_PAGE_SIZE.getValue(), REPOSITORY_PAGE_SIZE.getValue(), false)
            .stream().map(x -> x.getRepository().getFullName()).collect(Collectors.toList());
    }

    public List listRepositories(
        final UrlScheme settings,
        final boolean isPublic,
        final boolean isPrivate,
        final boolean checkOrganizations,
        final boolean isRestricted,
        final boolean needsDetailCheck)
    {
        // checkOrganizations is not passed on; it only decides whether the second, organization
        // query runs.
        final List<RepositoryInfo> queryRepos = service.listRepositories(
            settings,
            isPublic,
            isPrivate,
            isRestricted,
            REPOSITORY_PAGE_SIZE.getValue(),
            REPOSITORY_PAGE_SIZE.getValue(),
            REPOSITORY_PAGE_SIZE.getValue(),
            REPOSITORY_PAGE_SIZE.getValue(),
            needsDetailCheck);

        // Collectors.toMap throws IllegalStateException if one query returns two entries with the
        // same full name.
        final var result = queryRepos.stream().collect(Collectors.toMap(x -> x.getRepository().getFullName(), x -> x));

        if (checkOrganizations) {
            //org repos
            final var orgRepos = (service.listUserRepositories(ORGANIZATION_PAGE_SIZE
                .getValue(), ORGANIZATION_REPO_PAGE_SIZE.getValue(), settings))
                                        .stream()
                                        .collect(Collectors.toMap(x -> x.getRepository().getFullName(), x -> x));

            // putIfAbsent keeps the first query's entry when a repository appears in both results.
            orgRepos.forEach(result::putIfAbsent);
        }

        // The order follows the HashMap that toMap builds, not the order of either query, and the
        // returned list is unmodifiable.
        return result.values().stream().toList();
    }
}
