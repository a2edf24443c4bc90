package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.norterex.IconRegistry;
import org.jetbrains.annotations.NotNull;

/**
 * The Bitbucket repositories of a commit's remotes, and the web links to their commits.
 */
final class BitbucketResolver {
    static final ProviderFeatures features = new ProviderFeatures(
            IconRegistry.getSmallBitbucketRefresh(),
            IconRegistry.getSmallBitbucketFailure(),
            IconRegistry.getSmallBitbucketWarning(),
            null,
            IconRegistry.getLargeBitbucketRefresh(),
            IconRegistry.getLargeBitbucketFailure(),
            IconRegistry.getLargeBitbucketWarning()
    );

    /**
     * Links a commit as root, then the repository path, then "/commits/" and the hash. Without a
     * repository id, only the hash follows the root.
     */
    static final CommitUrlFactory commitUrlBuilder = (repository, commitId) -> {
        final RepoId id = repository.getRepoId();
        return Location.combine(rootUrl(repository.getProvider()), (id != null ? id.toPath() + "/commits/" : "") + commitId.name());
    };

    private BitbucketResolver() {
    }

    /** The repositories of the remotes of the commit's repository on the configured accounts; empty when no remote is on one. */
    @NotNull
    static List<SiteIndex> openRepository(@NotNull ServiceContext context, @NotNull AppServices services) {
        final List<Object> accounts = new ArrayList<>();
        // Only providers that are site descriptors count as accounts.
        for (Object provider : services.getTaskRunner().getAllProviders()) {
            if (provider instanceof SiteDescriptor) {
                accounts.add(provider);
            }
        }
        final SiteIndex configuration = BitbucketConfiguration.createConfiguration(context.getRemoteInfo(), (List) accounts, false);
        // At most one configuration, covering all the remotes.
        return configuration != null ? List.of(configuration) : List.of();
    }

    @NotNull
    private static Location rootUrl(@NotNull ProviderSite site) {
        return Location.parse("https://bitbucket.org");
    }
}
