/*
 * Connects pull-request providers to the hosting refresh hooks of its superclass. Every hook that
 * receives a provider as Object casts it to PullRequestProvider. The current repository is found
 * through the log graph host's refresher. The provider for a repository comes from the router, and
 * operations are created by the provider itself with this object passed as the refresher.
 * refreshNow is the direct entry point and does nothing when the host has no log refresher.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullRequestRefresher extends HostingProviderManager implements RemoteRefresher {
    private final List providers;
    private final AppServices appServices;
    private final LogGraphHost host;
    @NotNull
    private final ProviderRouter providerRouter;
    private final PrioritizedEnvironmentFactory environmentFactory;
    private final UiContext uiContext;

    public PullRequestRefresher(@NotNull List providers, @NotNull AppServices appServices, @NotNull LogGraphHost host, @NotNull ProviderRouter providerRouter, @NotNull PrioritizedEnvironmentFactory environmentFactory, @NotNull PreferencesLauncher preferences, boolean enabled, UiContext uiContext) {
        super(appServices, preferences, enabled, uiContext);
        this.providers = providers;
        this.appServices = appServices;
        this.host = host;
        this.providerRouter = providerRouter;
        this.environmentFactory = environmentFactory;
        this.uiContext = uiContext;
    }

    @Override
    public void refreshNow(@NotNull Set repositories) {
        LogGraphRefresher refresher = this.host.getLogRefresher();
        if (refresher != null) {
            ServiceContext context = ServiceContext.wrap(refresher.getCurrentLog().getModel());
            Iterator providerIterator = this.providers.iterator();

            while(providerIterator.hasNext()) {
                PullRequestProvider provider = (PullRequestProvider)providerIterator.next();
                Iterator repositoryIterator = repositories.iterator();

                while(repositoryIterator.hasNext()) {
                    RepoId repoId = (RepoId)repositoryIterator.next();
                    if (provider.supports(repoId)) {
                        HostingProviderOperation operation = this.createOperation(context, false, Collections.singleton(repoId), provider, this.appServices);
                        if (operation != null) {
                            this.runOperation(context, operation);
                        }
                    }
                }
            }
        }

    }

    @Override
    @Nullable
    protected HostingProviderOperation createOperation(@NotNull ServiceContext context, boolean force, @Nullable Set repositories, @NotNull Object provider, @NotNull AppServices services) {
        // Hands the provider the shared environment factory, UI context and this refresher, which
        // lets the resulting operation report back through setStatus.
        return ((PullRequestProvider)provider).create(context, force, repositories, this.environmentFactory, this, services, this.uiContext);
    }

    @Override
    @Nullable
    protected ServiceContext getRepositoryHandle() {
        Model model = this.findRepositoryModel();
        return model == null ? null : ServiceContext.wrap(model);
    }

    @Override
    @NotNull
    protected Provider getProviderEntry(Object provider) {
        return ((PullRequestProvider)provider).getProvider();
    }

    @Override
    @NotNull
    protected ProviderMetadata findProvider(Object provider) {
        return ((PullRequestProvider)provider).getKey();
    }

    @Override
    @Nullable
    protected PullRequestProvider getProviderKey(@NotNull ServiceContext context) {
        ReviewFeature feature = this.providerRouter.getProvider(context.getProvider());
        // Returns null when the router's feature for this repository is not a pull-request
        // provider.
        return feature instanceof PullRequestProvider ? (PullRequestProvider)feature : null;
    }

    @Override
    @NotNull
    protected ProviderSelection computeState() {
        ServiceContext context = this.getRepositoryHandle();
        if (context == null) {
            // With no current log there is no repository to resolve, so the empty selection is
            // returned.
            return ProviderSelection.EMPTY;
        } else {
            return CommitLinker.computeResolution(context, this.appServices, this.getRemoteSource());
        }
    }

    @Override
    @Nullable
    protected DiffStats getRemoteSource() {
        Model model = this.findRepositoryModel();
        return model == null ? null : model.getDiffStats();
    }

    @Override
    protected Loader getCache() {
        // Asks the host for a loader with the default mode, the false flag, no third argument and
        // an empty set.
        return this.host.createLoader(LoadMode.DEFAULT, false, null, Set.of());
    }

    @Override
    public boolean isDisposed() {
        return this.host.isDisposed();
    }

    @Override
    protected boolean matchesProvider(Object provider, RepoRef repo) {
        return ((PullRequestProvider)provider).handles(repo);
    }

    @Override
    protected void invalidateView() {
        // Reloads the provider data for the current repository, then refreshes the host; with no
        // current repository nothing happens.
        ServiceContext context = this.getRepositoryHandle();
        if (context != null) {
            this.providerRouter.tryLoad(context.getProvider(), context.getRemoteInfo(), context.getIdFactory(), this.getRemoteSource());
            this.host.refresh();
        }

    }

    public void selectRepository(@Nullable ServiceContext context) {
        this.setRepository(context);
    }

    @Nullable
    private Model findRepositoryModel() {
        LogGraphRefresher refresher = this.host.getLogRefresher();
        return refresher == null ? null : refresher.getCurrentLog().getModel();
    }
}
