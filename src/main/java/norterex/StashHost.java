package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The Bitbucket Server (Stash) repositories of a commit's remotes, and the web links to their commits.
 */
final class StashHost {
    static final ProviderFeatures features = BitbucketResolver.features;

    /**
     * Project PRJ and slug app give <root>/projects/PRJ/repos/app/commits/<id>. Without a repo id,
     * the commit id is appended directly to the root.
     */
    static final CommitUrlFactory commitUrlBuilder = (repository, commitId) -> {
        final RepoId id = repository.getRepoId();
        return Location.combine(rootUrl(repository.getProvider()), (id != null ? stashPath(id) : "") + commitId.name());
    };

    private StashHost() {
    }

    /** The repositories of the remotes of the commit's repository on the configured accounts; empty when no remote is on one. */
    @NotNull
    static List<SiteIndex> openRepository(@NotNull ServiceContext context, @NotNull AppServices services) {
        final List<Object> accounts = new ArrayList<>();
        // Only Bitbucket Server entries count as accounts. The LinkedHashSet keeps their order and
        // drops duplicates.
        for (Object provider : services.getTaskRunner().getAllProviders()) {
            if (provider instanceof BitbucketServerEntry) {
                accounts.add(provider);
            }
        }
        final SiteIndex configuration = StashConfiguration.forRepositories(context.getRemoteInfo(), new java.util.LinkedHashSet<>(accounts), false);
        // A null configuration becomes an empty list, never a list holding null.
        return configuration != null ? List.of(configuration) : List.of();
    }

    @NotNull
    private static Location rootUrl(@NotNull ProviderSite site) {
        // A Bitbucket identity's own location wins; otherwise the site's value is parsed.
        final Location root = site instanceof BitbucketIdentity stash ? stash.getLocation() : null;
        return root != null ? root : Location.parse(site.getValue());
    }

    @NotNull
    private static String stashPath(@NotNull RepoId id) {
        return id instanceof BitbucketServerRepoId repository
               ? "projects/" + repository.getProjectKey() + "/repos/" + repository.getSlug() + "/commits/"
               : id.toPath() + "/commits/";
    }
}
