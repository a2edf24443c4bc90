/*
 * Finds the configured GitHub account that matches a repository's remote, and builds commit web
 * links from a site's root URL.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.norterex.IconRegistry;
import org.jetbrains.annotations.NotNull;

/**
 * The GitHub repositories of a commit's remotes, and the web links to their commits.
 */
final class GitHubResolver {
    /**
     * These are the small and large refresh, failure and warning icons, with no entry in the
     * fourth slot.
     */
    static final ProviderFeatures features = new ProviderFeatures(
            IconRegistry.getSmallGithubRefresh(),
            IconRegistry.getSmallGithubFailure(),
            IconRegistry.getSmallGithubWarning(),
            null,
            IconRegistry.getLargeGithubRefresh(),
            IconRegistry.getLargeGithubFailure(),
            IconRegistry.getLargeGithubWarning()
    );

    /**
     * Example: for a repo id whose path is "o/r" and commit c, the link is root + "o/r/commit/c".
     * Without a repo id, only the commit name is appended to the root.
     */
    static final CommitUrlFactory commitUrlBuilder = (repository, commitId) -> {
        final RepoId id = repository.getRepoId();
        return Location.combine(rootUrl(repository.getProvider()), (id != null ? id.toPath() + "/commit/" : "") + commitId.name());
    };

    private GitHubResolver() {
    }

    /** The repositories of the remotes of the commit's repository on the configured accounts; empty when no remote is on one. */
    @NotNull
    static List<SiteIndex> openRepository(@NotNull ServiceContext context, @NotNull AppServices services) {
        final List<Object> accounts = new ArrayList<>();
        for (Object provider : services.getTaskRunner().getAllProviders()) {
            // Both configured GitHub sites and GitHub credentials count as candidate accounts, and
            // every other provider is skipped.
            if (provider instanceof GitHubConfig || provider instanceof GitHubCredentials) {
                accounts.add(provider);
            }
        }
        final SiteIndex configuration = CredentialFactory.select(context.getRemoteInfo(), accounts, false);
        // select yields one configuration or none, so the list has at most one element.
        return configuration != null ? List.of(configuration) : List.of();
    }

    @NotNull
    private static Location rootUrl(@NotNull ProviderSite site) {
        // Root: a configuration's web URL, else the credentials' server location, else the default
        // OAuth app's web URL for any other site.
        return site instanceof GitHubConfig config ? GitHubConfig.getWebUrl(config) : site instanceof GitHubCredentials account ? account.getServerLocation() : OAuthApp.DEFAULT.getWebUrl();
    }
}
