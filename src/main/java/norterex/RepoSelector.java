package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Picks the site configuration an action on a hosted repository runs against.
 */
final class RepoSelector {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.provider");

    private RepoSelector() {
    }

    /** The first candidate that knows a repository of the configured sites, {@code null} when none does. */
    @Nullable
    static <T extends SiteIndex> T select(@NotNull List<T> candidates, @NotNull String typeName, @NotNull List<SiteEntry> configured,
                                          @NotNull UiContext uiContext) {
        final Set<RepoId> configuredIds = new HashSet<>(SiteIndex.getIds(new ConfiguredSites(configured)));
        for (T candidate : candidates) {
            for (RepoId id : SiteIndex.getIds(candidate)) {
                if (configuredIds.contains(id)) {
                    return candidate;
                }
            }
        }
        LOG.warn("No configured " + typeName + " site matches the repository.");
        return null;
    }

    private static final class ConfiguredSites extends SiteIndex {
        ConfiguredSites(@NotNull List<SiteEntry> sites) {
            super(sites);
        }
    }
}
