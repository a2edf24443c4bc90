package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.norterex.IconRegistry;
import org.jetbrains.annotations.NotNull;

/**
 * The GitLab projects of a commit's remotes, and the web links to their commits.
 */
final class GitLabResolver {
    /**
     * The fourth entry is null while the other six are set.
     */
    static final ProviderFeatures features = new ProviderFeatures(
            IconRegistry.getSmallGitlabRefresh(),
            IconRegistry.getSmallGitlabFailure(),
            IconRegistry.getSmallGitlabWarning(),
            null,
            IconRegistry.getLargeGitlabRefresh(),
            IconRegistry.getLargeGitlabFailure(),
            IconRegistry.getLargeGitlabWarning()
    );

    /**
     * Builds a commit's web link from the site root and the commit id. With a repository id p it
     * gives root + "p/-/commit/<id>"; without one, only the commit id is appended to the root.
     */
    static final CommitUrlFactory commitUrlBuilder = (repository, commitId) -> {
        final RepoId id = repository.getRepoId();
        return Location.combine(rootUrl(repository.getProvider()), (id != null ? id.toPath() + "/-/commit/" : "") + commitId.name());
    };

    private GitLabResolver() {
    }

    /** The repositories of the remotes of the commit's repository on the configured accounts; empty when no remote is on one. */
    @NotNull
    static List<SiteIndex> openRepository(@NotNull ServiceContext context, @NotNull AppServices services) {
        final List<Object> accounts = new ArrayList<>();
        // Only providers that are GitLab sites count as accounts; all others are skipped.
        for (Object provider : services.getTaskRunner().getAllProviders()) {
            if (provider instanceof GitLabSite) {
                accounts.add(provider);
            }
        }
        final Object configuration = GitLabConfiguration.create(context.getRemoteInfo(), (List) accounts, false);
        // The list has at most one entry. It is empty when the configuration is anything other
        // than a SiteIndex.
        return configuration instanceof SiteIndex index ? List.of(index) : List.of();
    }

    @NotNull
    private static Location rootUrl(@NotNull ProviderSite site) {
        return GitLabSite.getSiteUrl(site);
    }
}
