/*
 * Plugs Azure DevOps into the generic hosting-provider framework. It supplies icons, commit and
 * pull-request web links, menu entries and an add-comment action. It also creates the
 * AzureDevOpsData models, loaders and refresh tasks the base class drives. Most base overrides
 * take general types, cast them to the Azure types and delegate to typed methods here. Callers
 * must therefore pass Azure models and entries, or the casts fail. The services and environment
 * given at construction are shared by the action factory and the add-comment flow.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.IconRegistry;

public class AzureDevOpsHost extends AbstractHostingProvider {
    /**
     * Seven icons, small then large, with the fourth slot left null.
     */
    public static final ProviderFeatures features = new ProviderFeatures(
            IconRegistry.getSmallAzureRefresh(),
            IconRegistry.getSmallAzureFailure(),
            IconRegistry.getSmallAzureWarning(),
            null,
            IconRegistry.getLargeAzureRefresh(),
            IconRegistry.getLargeAzureFailure(),
            IconRegistry.getLargeAzureWarning()
    );

    /**
     * Delegates to ApiFactory; the result may be null, so callers must check before using it.
     */
    public static @Nullable AzureConfiguration openRepository(final @NotNull ServiceContext serviceContext, final @NotNull AppServices appServices) {
        return ApiFactory.create(serviceContext, appServices);
    }

    /**
     * Joins the provider's auto-detected project link with the repository URL extended by
     * "commit/<id>". For a commit named abc, the path part ends in commit/abc. The casts require
     * an AzureProvider provider and an AzureRepoId repository.
     */
    public static final CommitUrlFactory commitUrlBuilder = (repository, commitId) -> {
        var projectLink = AzureProvider.autoDetectProperty((AzureProvider)repository.getProvider());
        var configuration = AzureConfiguration.repoUrl((AzureRepoId) repository.getRepository());
        var commitLink = configuration.appendPath("commit/" + commitId.name());
        return Location.withPath(projectLink, commitLink);
    };

    private final AppServices services;
    private final ActionEnvironment environment;

    public AzureDevOpsHost(
        final @NotNull AppServices services,
        final @NotNull ModelProvider modelProvider,
        final @NotNull ActionEnvironment environment,
        final AppContext appContext
    ) {
        // Fixed identity and settings for this provider; the services and environment are also
        // kept in fields below for later use.
        super(
            HostingType.azure,
            "Azure DevOps",
            ThreadResolver.DEFAULT,
            AzureHosting.PROVIDER,
            modelProvider,
            services,
            environment,
            appContext,
            true,
            "azure.com"
        );
        this.services = services;
        this.environment = environment;
    }

    /**
     * The previous model is ignored, so each rebuild starts with no comment markers carried over.
     */
    protected AzureDevOpsData createModel(
        final @NotNull AzureConfiguration siteIndex,
        final @NotNull ServiceContext serviceContext,
        final @NotNull ThreadResolver threadResolver,
        final AzureDevOpsData old
    ) {
        return new AzureDevOpsData(
            siteIndex,
            serviceContext,
            threadResolver
        );
    }

    @Override
    public @NotNull Provider getIcon() {
        return AzureHosting.PROVIDER;
    }

    @Override
    public @NotNull ProviderFeatures getFeatures() {
        return features;
    }

    protected void populateComments(
        final @NotNull AzureDevOpsData model,
        final @NotNull CommitId commitId,
        final @NotNull PooledRepository view
    ) {
        // One marker is offered per known pull request, built from its branch and id. Because
        // getComments keeps the first marker, pull requests that already have one keep theirs.
        for (final PullRequestSummary summary : (Collection<PullRequestSummary>) model.getPullRequests().values()) {
            model.getComments(summary.getId(), new ProviderRef(summary.getBranch(), summary.getId(), this));
        }
    }

    @Override
    public void populateMenu(
        final @NotNull CommitId commitId,
        final @NotNull MenuBuilder menuBuilder
    ) {
        // The general ref action comes first, followed by one entry per ref this provider owns.
        menuBuilder.add(getRefMenuAction());
        for (final OverlapProvider item : getRefsFor(commitId.getRepository()).values()) {
            // The identity check drops refs created by other provider instances, even if they are
            // ProviderRefs.
            if (!(item instanceof ProviderRef providerRef) || providerRef.getProvider() != this) {
                continue;
            }

            final var ref = providerRef.getRef();
            final var objectId = providerRef.getObjectId();
            menuBuilder.add(RefAnchor.of(ref), objectId, getRefMenuAction(), ref);
        }
    }

    protected List collectRefs(
        final @NotNull AzureDevOpsData model,
        final @NotNull Map newSummaries,
        final @NotNull Set newBranches,
        final @NotNull Map oldPullRequests,
        final @NotNull NoteRefs newNotes
    ) {
        final List<OverlapProvider> pullRequests = new ArrayList<>();
        final Set<ObjectId> processed = new HashSet<>();
        for (final PullRequestSummary summary : (Collection<PullRequestSummary>) newSummaries.values()) {
            // Each summary becomes a PullRequestNode at its commit id. The same processed set and
            // output list are shared across iterations, so addRefsFor sees what earlier summaries
            // added.
            final var entry = new PullRequestNode(summary, summary.getCommitId(), AzureHosting.PROVIDER);

            addRefsFor(entry, processed, oldPullRequests, pullRequests);
        }

        // Mutates the caller's set by dropping branches whose names start with "refs/pulls/", so
        // the passed set must be modifiable.
        newBranches.removeIf((Predicate<GitRef>) value -> value.getName().startsWith("refs/pulls/"));
        return pullRequests;
    }

    @Override
    public boolean acceptsSource(final @NotNull RepoId repoId) {
        return repoId instanceof AzureRepoId;
    }

    public HostingProviderOperation createView(
        final @NotNull AzureDevOpsData model,
        final boolean full,
        final @Nullable Set branches,
        final @NotNull PrioritizedEnvironmentFactory envFactory,
        final @NotNull PullRequestRefresher refresher,
        final @NotNull AppServices services,
        final @NotNull UiContext uiContext
    ) {
        return new AzureRepoRefreshTask(model, full, branches, envFactory, refresher, services, uiContext);
    }

    @Override
	protected List wrapRepositories(final Set newSummaries, final @NotNull ThreadResolver threadResolver) {
        List rows = new ArrayList<>();
        // Wraps each entry from the base lookup in a PullRequestRow bound to the given thread
        // resolver, keeping the lookup's order.
        for (final PullRequestEntry entry : (List<PullRequestEntry>) getRepositories(newSummaries)) {
            rows.add(new PullRequestRow(entry, threadResolver));
        }
        return rows;
    }

    @Override
    public final boolean containsRef(final @NotNull RepoRef repository, final @NotNull ObjectId objectId) {
        // The cast assumes every model this provider stores is an AzureDevOpsData.
        final AzureDevOpsData viewData = (AzureDevOpsData) getDataFor(repository);
        if (viewData == null) {
            return false;
        }

        // True only when a pull request can be found for the object id in this repository's model.
        return BasePullRequestModel.findPullRequestFor(objectId, viewData) != null;
    }

    @Override
    public @Nullable String getWebUrl(final @NotNull RepoRef repository, final @NotNull WebLink link) {
        // Web links are produced only for Azure repositories, and only for RemoteBranchRow links
        // whose repo id is an AzureRepoId; every other case yields null.
        if (!isAzureRepo(repository)) {
            return null;
        }

        if (link instanceof RemoteBranchRow remoteBranch) {
            final RepoId repoId = remoteBranch.getRepoId();
            if (!(repoId instanceof AzureRepoId)) {
                return null;
            }
            final var pullId = remoteBranch.getLink().getPullRequestId();
            final var path = repoId.getCanonicalPath();
            // The pull-request path is the project name and number under the repo's canonical
            // path: project web with number 42 resolves "web/42".
            final var prPath = path.resolve(pullId.getProject().getName() + "/" + pullId.getNumber());
            return prPath.toUrlString();
        }
        return null;
    }

    public boolean addComment(final @NotNull RepoRef repository, final @NotNull ObjectId objectId, final @NotNull AzureDevOpsData viewData) {
        // Returns false without any UI when no pull request matches the object id.
        final PullRequestEntry pull = (PullRequestEntry) BasePullRequestModel.findPullRequestFor(objectId, viewData);
        if (pull == null) {
            return false;
        }

        final UiContext uiContext = environment.getUiContext();
        runAction(
            () -> {
                // The configured sites for the model's service are copied into a new list before
                // being handed to the selector along with the stored site settings.
                final List<AzureConfiguration> sites = new ArrayList<>(AzureConfiguration.forService(viewData.getService()));
                return RepoSelector.select(sites, "Azure DevOps", this.services.getRepoStore().getSettings().getSites(), uiContext);
            },
            null,
            pull,
            viewData.getRepository(),
            "Add Comment",
            (ignored, repo, ctx, appServices) -> new AzureAddCommentAction(objectId, null, -1, repo, this, appServices),
            uiContext
        );
        // True means the action was started, not that a comment was posted.
        return true;
    }

    @Override
    public @Nullable Location getCommitUrl(@NotNull RepositoryRef repositoryRef, @NotNull ObjectId commitId) {
        // Same builder as the static field, so instance and static callers get identical URLs.
        return commitUrlBuilder.createCommitUrl(repositoryRef, commitId);
    }

    @Override
    public String getDisplayName(final @NotNull RepoRef repoRef) {
        // The name is the same for every repository; the argument is not used.
        return AzureHosting.PROVIDER.getName();
    }

    @Override
    public boolean isActive(final @NotNull RepoRef repoRef) {
        return isAzureRepo(repoRef);
    }

    @Override
    protected @NotNull ModelLoader createLoader(@NotNull RepositoryViewState ctx, @NotNull AppServices appServices, @NotNull ActionEnvironment actionEnvironment) {
        return new AzureDevOpsLoader(ctx, appServices, actionEnvironment);
    }

    public static @Nullable PullRequestSource findPullRequest(final @NotNull BasePullRequestModel model, final @NotNull ObjectId id) {
        return BasePullRequestModel.findPullRequestFor(id, model);
    }

    protected ReviewCommand findPullRequest(@NotNull PullRequestEntry pullRequest, @NotNull ServiceContext serviceContext) {
        return null;
    }

    @Override
    protected boolean isCommitRef(@NotNull BaseActivity item) {
        // Same test as isRefType, so every PullRequestComment counts both as a commit ref and as a
        // ref type.
        return item instanceof PullRequestComment;
    }

    @Override
    protected boolean isPullRequest(@NotNull ContentSource item) {
        return item instanceof PullRequestEntry;
    }

    @Override
    protected boolean isRefType(@NotNull BaseActivity item) {
        return item instanceof PullRequestComment;
    }

    @Override
    protected @NotNull ActionFactory createSyncer() {
        return new AzureActionFactory(services, this);
    }

    @Override
    protected ReviewCommand findReview(@NotNull ContentSource entry, @NotNull ServiceContext serviceContext) {
        // The cast requires the entry to be a PullRequestEntry, matching what isPullRequest
        // accepts.
        return findPullRequest((PullRequestEntry) entry, serviceContext);
    }

    @Override
    public boolean addCommentTo(@NotNull RepoRef repository, @NotNull ObjectId objectId, @NotNull BasePullRequestModel viewData) {
        // Bridge from the base signature; the cast fails if given a model of another provider.
        return addComment(repository, objectId, (AzureDevOpsData) viewData);
    }

    @Override
    protected BasePullRequestModel createRepoModel(@NotNull SiteIndex siteIndex, @NotNull ServiceContext serviceContext, @NotNull ThreadResolver threadResolver, BasePullRequestModel old) {
        // Both casts assume the framework passes Azure site indexes and models; a null old model
        // passes the cast unchanged.
        return createModel((AzureConfiguration) siteIndex, serviceContext, threadResolver, (AzureDevOpsData) old);
    }

    @Override
    public HostingProviderOperation createViewFor(@NotNull BasePullRequestModel model, boolean full, @Nullable Set branches, @NotNull PrioritizedEnvironmentFactory envFactory, @NotNull PullRequestRefresher refresher, @NotNull AppServices services, @NotNull UiContext uiContext) {
        return createView((AzureDevOpsData) model, full, branches, envFactory, refresher, services, uiContext);
    }

    @Override
    protected void populateCommentsFor(@NotNull BasePullRequestModel model, @NotNull CommitId commitId, @NotNull PooledRepository view) {
        populateComments((AzureDevOpsData) model, commitId, view);
    }

    @Override
    protected List collectRefsFor(@NotNull BasePullRequestModel model, @NotNull Map newSummaries, @NotNull Set newBranches, @NotNull Map oldPullRequests, @NotNull NoteRefs newNotes) {
        return collectRefs((AzureDevOpsData) model, newSummaries, newBranches, oldPullRequests, newNotes);
    }
}
