package norterex;

import com.miratra.norterex.AppContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of the hosting providers whose pull requests show in the log: keeps the provider's services,
 * finds the models it has loaded for the repositories and marks their pull requests on the commits.
 */
public abstract class AbstractHostingProvider {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.hosting");

    /** Creates the work that an action on an entry of the model does, once its site is chosen. */
    @FunctionalInterface
    public interface ActionCreator {
        @NotNull
        Task create(@NotNull Object selection, @NotNull RepoId repository, @NotNull ServiceContext context, @NotNull AppServices services) throws GitException;
    }

    @NotNull
    private final HostingType type;
    @NotNull
    private final String name;
    @NotNull
    private final ThreadResolver threadResolver;
    @NotNull
    private final Provider provider;
    @NotNull
    private final ModelProvider modelProvider;
    @NotNull
    private final AppServices services;
    @NotNull
    private final ActionEnvironment environment;
    @Nullable
    private final AppContext appContext;
    @NotNull
    private final String domain;
    @Nullable
    private Command refMenuAction;

    protected AbstractHostingProvider(@NotNull HostingType type, @NotNull String name, @NotNull ThreadResolver threadResolver,
                                      @NotNull Provider provider, @NotNull ModelProvider modelProvider, @NotNull AppServices services,
                                      @NotNull ActionEnvironment environment, @Nullable AppContext appContext, boolean commentsSupported,
                                      @NotNull String domain) {
        this.type = type;
        this.name = name;
        this.threadResolver = threadResolver;
        this.provider = provider;
        this.modelProvider = modelProvider;
        this.services = services;
        this.environment = environment;
        this.appContext = appContext;
        this.domain = domain;
    }

    @NotNull
    public final HostingType getType() {
        return type;
    }

    @NotNull
    public final String getName() {
        return name;
    }

    @NotNull
    public final ThreadResolver getThreadResolver() {
        return threadResolver;
    }

    /** The domain of the provider's cloud service, e.g. {@code azure.com}. */
    @NotNull
    public final String getDomain() {
        return domain;
    }

    @NotNull
    public abstract Provider getIcon();

    @NotNull
    public abstract ProviderFeatures getFeatures();

    public abstract void populateMenu(@NotNull CommitId commitId, @NotNull MenuBuilder menuBuilder);

    public abstract boolean acceptsSource(@NotNull RepoId repoId);

    protected abstract List wrapRepositories(Set newSummaries, @NotNull ThreadResolver threadResolver);

    public abstract boolean containsRef(@NotNull RepoRef repository, @NotNull ObjectId objectId);

    @Nullable
    public abstract String getWebUrl(@NotNull RepoRef repository, @NotNull WebLink link);

    @Nullable
    public abstract Location getCommitUrl(@NotNull RepositoryRef repositoryRef, @NotNull ObjectId commitId);

    public abstract String getDisplayName(@NotNull RepoRef repoRef);

    public abstract boolean isActive(@NotNull RepoRef repoRef);

    @NotNull
    protected abstract ModelLoader createLoader(@NotNull RepositoryViewState ctx, @NotNull AppServices appServices, @NotNull ActionEnvironment actionEnvironment);

    protected abstract boolean isCommitRef(@NotNull BaseActivity item);

    protected abstract boolean isPullRequest(@NotNull ContentSource item);

    protected abstract boolean isRefType(@NotNull BaseActivity item);

    @NotNull
    protected abstract ActionFactory createSyncer();

    protected abstract ReviewCommand findReview(@NotNull ContentSource entry, @NotNull ServiceContext serviceContext);

    public abstract boolean addCommentTo(@NotNull RepoRef repository, @NotNull ObjectId objectId, @NotNull BasePullRequestModel viewData);

    protected abstract BasePullRequestModel createRepoModel(@NotNull SiteIndex siteIndex, @NotNull ServiceContext serviceContext,
                                                            @NotNull ThreadResolver threadResolver, BasePullRequestModel old);

    public abstract HostingProviderOperation createViewFor(@NotNull BasePullRequestModel model, boolean full, @Nullable Set branches,
                                                           @NotNull PrioritizedEnvironmentFactory envFactory, @NotNull PullRequestRefresher refresher,
                                                           @NotNull AppServices services, @NotNull UiContext uiContext);

    protected abstract void populateCommentsFor(@NotNull BasePullRequestModel model, @NotNull CommitId commitId, @NotNull PooledRepository view);

    protected abstract List collectRefsFor(@NotNull BasePullRequestModel model, @NotNull Map newSummaries, @NotNull Set newBranches,
                                           @NotNull Map oldPullRequests, @NotNull NoteRefs newNotes);

    /** The model this provider has loaded for the repository, or {@code null} when it has none. */
    @Nullable
    protected final BasePullRequestModel getDataFor(@NotNull RepoRef repository) {
        return modelProvider.getModel(repository, this);
    }

    /** Whether this provider has loaded pull requests for the repository. */
    protected final boolean isAzureRepo(@NotNull RepoRef repository) {
        return getDataFor(repository) != null;
    }

    /** The refs of the open pull requests of the repository, by the commit they point to. */
    @NotNull
    protected final Map<ObjectId, OverlapProvider> getRefsFor(@NotNull RepoRef repository) {
        // Keeps the pull request order; two pull requests on one commit leave only the later one
        // in the map.
        final Map<ObjectId, OverlapProvider> refs = new LinkedHashMap<>();
        final BasePullRequestModel model = getDataFor(repository);
        if (model != null) {
            for (Object value : model.getPullRequests().values()) {
                // Values that are not summaries are skipped.
                if (value instanceof PullRequestSummary summary) {
                    refs.put(summary.getCommitId(), new ProviderRef(summary.getBranch(), summary.getId(), this));
                }
            }
        }
        return refs;
    }

    /** Adds the node of a pull request once per commit, keeping the node shown before where it is unchanged. */
    protected final void addRefsFor(@NotNull PullRequestNode node, @NotNull Set<ObjectId> processed, @NotNull Map oldPullRequests,
                                    @NotNull List<OverlapProvider> result) {
        // The first node for a commit wins; later ones for the same commit are dropped.
        if (!processed.add(node.getCommitId())) {
            return;
        }
        // The old node is kept only when it is for the same pull request id; a different pull
        // request on that commit gets the new node.
        final Object old = oldPullRequests.get(node.getCommitId());
        result.add(old instanceof PullRequestNode oldNode && oldNode.getSummary().getId().equals(node.getSummary().getId()) ? oldNode : node);
    }

    /** The entries of {@code items} that are pull requests. */
    @NotNull
    protected final List getRepositories(@NotNull Set items) {
        final List<ContentSource> result = new ArrayList<>();
        for (Object item : items) {
            // Items that are not content sources, or not pull requests, are left out.
            if (item instanceof ContentSource source && isPullRequest(source)) {
                result.add(source);
            }
        }
        return result;
    }

    /** The menu action that loads the pull requests of this provider anew. */
    @NotNull
    protected final synchronized Command getRefMenuAction() {
        if (refMenuAction == null) {
            refMenuAction = new Command("Refresh " + provider.getItemsName()) {
                @Override
                protected void onAction() {
                    modelProvider.refresh(AbstractHostingProvider.this);
                }
            };
        }
        return refMenuAction;
    }

    /**
     * Runs an action on a pull request: takes the preset site or lets {@code selector} choose one (none cancels),
     * then queues the work {@code creator} makes for it.
     */
    protected final void runAction(@NotNull Callable<?> selector, @Nullable Object preset, @NotNull PullRequestSource entry,
                                   @NotNull ServiceContext context, @NotNull String title, @NotNull ActionCreator creator,
                                   @Nullable UiContext uiContext) {
        try {
            // A preset site skips the selector.
            final Object selection = preset != null ? preset : selector.call();
            // A null selection cancels silently, and nothing is queued.
            if (selection == null) {
                return;
            }
            final Task task = creator.create(selection, entry.getRepository(), context, services);
            environment.getRefresh().enqueueTask(task);
        } catch (Exception e) {
            LOG.error(title + ": " + e.getMessage(), e);
        }
    }
}
