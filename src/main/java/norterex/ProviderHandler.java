package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The review support of one kind of hosting provider: it loads the reviews of a repository whose remote belongs to
 * one of its sites, and is called without a site when another one owns the repository.
 */
public interface ProviderHandler {
    @NotNull
    HostingType getProviderId();

    /**
     * The site is null when the repository's remote belongs to a site of another handler.
     */
    boolean handle(@NotNull OverlapInput request, @Nullable SiteIndex site);

    /**
     * The same rule for site holds here; this overload loads for one target commit.
     */
    boolean handle(@NotNull CommitId target, @NotNull PooledRepository context, boolean force, @Nullable SiteIndex site) throws MissingObjectException;

    /** Adds a listener told when the handler has loaded other reviews. */
    void addListener(@NotNull SourceChangeListener listener);

    /** Adds a listener told when the reviews the handler has loaded change. */
    void addChangeListener(@NotNull SourceChangeListener listener);
}
