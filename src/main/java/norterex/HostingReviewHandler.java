package norterex;

import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pull requests of one kind of hosting site in the log: remembers which repositories of the log belong to one
 * of its sites, and tells its listeners when that changes or when their reviews are to be loaded anew.
 */
public abstract class HostingReviewHandler implements ProviderHandler, PullRequestProvider {
    @NotNull
    private final HostingType type;
    private final Map<Path, SiteIndex> sites = new ConcurrentHashMap<>();
    private final ListenerList<Listener2> listeners = new ListenerList<>();
    private final ListenerList<Listener2> changeListeners = new ListenerList<>();
    @Nullable
    private volatile PullRequestRefresher refresher;

    protected HostingReviewHandler(@NotNull HostingType type) {
        this.type = type;
    }

    /** Whether the site is one of this provider's; each site of its type by default. */
    protected boolean accepts(@NotNull Location siteUrl) {
        return true;
    }

    @NotNull
    @Override
    public final HostingType getProviderId() {
        return type;
    }

    // The handler shows no reviews of its own, so it leaves the repositories to the main source of reviews.
    @Override
    public final boolean handle(@NotNull OverlapInput request, @Nullable SiteIndex site) {
        bind(request.getRepoRef(), site);
        return false;
    }

    @Override
    public final boolean handle(@NotNull CommitId target, @NotNull Repository3 context, boolean force, @Nullable SiteIndex site) {
        final PullRequestRefresher pullRequests = refresher;
        if (bind(target.getRepository(), site) && force && pullRequests != null) {
            pullRequests.repositoryChanged(target.getRepository());
        }
        return false;
    }

    /** Sets what loads the pull requests of the log's repositories anew. */
    public final void setRefresher(@NotNull PullRequestRefresher refresher) {
        this.refresher = refresher;
        refresher.addListener(source -> changeListeners.fire(this));
    }

    @NotNull
    @Override
    public final Provider getProvider() {
        return HostingType.providerOf(type);
    }

    @NotNull
    @Override
    public final ProviderMetadata getKey() {
        return this::getIcon;
    }

    /** The icon of the provider, shown while its pull requests are refreshed. */
    @NotNull
    protected abstract Image getIcon();

    @Override
    public final boolean supports(@NotNull RepoId repository) {
        for (SiteIndex site : sites.values()) {
            if (SiteIndex.getIds(site).contains(repository)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean handles(@NotNull RepoRef channel) {
        return sites.containsKey(channel.getPath());
    }

    /** Shows the pull requests of the repository anew, if it belongs to one of the provider's sites. */
    @Nullable
    @Override
    public final HostingProviderOperation create(@NotNull ServiceContext context, boolean force, @Nullable Set repositories,
                                                 @NotNull PrioritizedEnvironmentFactory environmentFactory, @NotNull PullRequestRefresher refresher,
                                                 @NotNull AppServices services, @Nullable UiContext uiContext) {
        if (!handles(context.getProvider())) {
            return null;
        }
        return (reporter, cancelToken) -> changeListeners.fire(this);
    }

    @Override
    public final void onModelChanged(@NotNull BasePullRequestModel model) {
        changeListeners.fire(this);
    }

    @Override
    public final void addListener(@NotNull Listener2 listener) {
        listeners.add(listener);
    }

    @Override
    public final void addChangeListener(@NotNull Listener2 listener) {
        changeListeners.add(listener);
    }

    private boolean bind(@NotNull RepoRef repository, @Nullable SiteIndex site) {
        final SiteIndex owned = site != null && ownsAny(site) ? site : null;
        final Path path = repository.getPath();
        final SiteIndex old = owned != null ? sites.put(path, owned) : sites.remove(path);
        if (!Objects.equals(old, owned)) {
            listeners.fire(this);
        }
        return owned != null;
    }

    private boolean ownsAny(@NotNull SiteIndex site) {
        for (SiteEntry entry : site.getSites()) {
            final Location url = entry.getSite().getUrl();
            if (url != null && accepts(url)) {
                return true;
            }
        }
        return false;
    }
}
