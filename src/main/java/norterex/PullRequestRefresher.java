package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullRequestRefresher extends HostingProviderManager implements RemoteRefresher {
    private final List repositoryList;
    private final AppServices tracker;
    private final LogGraphHost serviceRegistry;
    @NotNull
    private final ProviderRouter repositoryManager;
    private final PrioritizedEnvironmentFactory progressFactory;
    private final UiContext options;

    public PullRequestRefresher(@NotNull List repositoryList, @NotNull AppServices tracker, @NotNull LogGraphHost serviceRegistry, @NotNull ProviderRouter repositoryManager, @NotNull PrioritizedEnvironmentFactory progressFactory, @NotNull PreferencesLauncher settings, boolean enabled, UiContext options) {
        super(tracker, settings, enabled, options);
        this.repositoryList = repositoryList;
        this.tracker = tracker;
        this.serviceRegistry = serviceRegistry;
        this.repositoryManager = repositoryManager;
        this.progressFactory = progressFactory;
        this.options = options;
    }

    @Override
    public void refreshNow(@NotNull Set repositories) {
        LogGraphRefresher refresher = this.serviceRegistry.getLogRefresher();
        if (refresher != null) {
            ServiceContext context = ServiceContext.wrap(refresher.getCurrentLog().getModel());
            Iterator providerIterator = this.repositoryList.iterator();

            while(providerIterator.hasNext()) {
                PullRequestProvider provider = (PullRequestProvider)providerIterator.next();
                Iterator repositoryIterator = repositories.iterator();

                while(repositoryIterator.hasNext()) {
                    RepoId repository = (RepoId)repositoryIterator.next();
                    if (provider.supports(repository)) {
                        HostingProviderOperation operation = this.createOperation(context, false, Collections.singleton(repository), provider, this.tracker);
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
        return ((PullRequestProvider)provider).create(context, force, repositories, this.progressFactory, this, services, this.options);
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
        ReviewFeature feature = this.repositoryManager.getProvider(context.getProvider());
        return feature instanceof PullRequestProvider ? (PullRequestProvider)feature : null;
    }

    @Override
    @NotNull
    protected ProviderSelection computeState() {
        ServiceContext context = this.getRepositoryHandle();
        if (context == null) {
            return ProviderSelection.EMPTY;
        } else {
            return CommitLinker.computeResolution(context, this.tracker, this.getRemoteSource());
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
        return this.serviceRegistry.createLoader(LoadMode.DEFAULT, false, null, Set.of());
    }

    @Override
    public boolean isDisposed() {
        return this.serviceRegistry.isDisposed();
    }

    @Override
    protected boolean matchesProvider(Object provider, RepoRef channel) {
        return ((PullRequestProvider)provider).handles(channel);
    }

    @Override
    protected void invalidateView() {
        ServiceContext context = this.getRepositoryHandle();
        if (context != null) {
            this.repositoryManager.tryLoad(context.getProvider(), context.getStore(), context.getSettings(), this.getRemoteSource());
            this.serviceRegistry.refresh();
        }

    }

    public void selectRepository(@Nullable ServiceContext context) {
        this.setRepository(context);
    }

    @Nullable
    private Model findRepositoryModel() {
        LogGraphRefresher refresher = this.serviceRegistry.getLogRefresher();
        return refresher == null ? null : refresher.getCurrentLog().getModel();
    }
}
