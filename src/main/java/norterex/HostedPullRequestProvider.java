package norterex;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.miratra.norterex.AppContext;
import com.miratra.norterex.IconRegistry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bitbucket Server and Azure DevOps in the Standard window: the account of the repository's remote, its open pull
 * requests for the Branches list, and the pull request page of a branch.
 */
final class HostedPullRequestProvider extends ProviderBase {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.std.provider.hosted");

    @NotNull private final Model model;
    @NotNull private final UiContext ui;
    @NotNull private final AppContext context;
    @NotNull private final HostingType type;
    @NotNull private final RemoteDescriptor remote;

    /** The provider of the repository's remote on an account of the type, {@code null} when no account matches. */
    @Nullable
    static HostedPullRequestProvider open(@NotNull Model model, @NotNull UiContext ui, @NotNull AppContext context, @NotNull HostingType type) {
        final ProviderSite site = CommitLinker.select(ServiceContext.wrap(model), context, model.getRemotes()).getProviderSite();
        try {
            final ProviderResult result = site == null ? null : findRemote(model, context, type, site.getClass(), sites -> type == HostingType.stasha
                    ? StashConfiguration.forRepositories(model.getRemoteInfo(), new LinkedHashSet<>(sites), false)
                    : AzureConfiguration.createConfiguration(model.getRemoteInfo(), new LinkedHashSet<>(sites), false));
            return result != null ? new HostedPullRequestProvider(model, ui, context, type, result.getHandle()) : null;
        } catch (GitException e) {
            LOG.error(e.getMessage());
            return null;
        }
    }

    private HostedPullRequestProvider(@NotNull Model model, @NotNull UiContext ui, @NotNull AppContext context, @NotNull HostingType type,
                                      @NotNull RemoteDescriptor remote) {
        this.model = model;
        this.ui = ui;
        this.context = context;
        this.type = type;
        this.remote = remote;
    }

    @NotNull
    @Override
    public Provider getPlatform() {
        return HostingType.providerOf(type);
    }

    @Nullable
    @Override
    public ProviderAuth getAuth() {
        return () -> type == HostingType.stasha ? IconRegistry.getLargeBitbucketRefresh() : IconRegistry.getLargeAzureRefresh();
    }

    @Nullable
    @Override
    public AbstractStateProvider getHost() {
        return new AbstractStateProvider(model, getCache()) {
            @Override
            public RefTreeSnapshot merge(@NotNull RefTreeSnapshot base, @NotNull RefTreeSnapshot modified) {
                final PullRequests local = base instanceof PullRequests requests ? requests : new PullRequests(null, null);
                final PullRequests remote = modified instanceof PullRequests requests ? requests : new PullRequests(null, null);
                // the newer of each side, as the GitLab merge requests are merged
                return new PullRequests(remote.left != null && (local.left == null || local.left.getVersion() <= remote.left.getVersion()) ? remote.left : local.left,
                                        remote.right != null && (local.right == null || local.right.getVersion() <= remote.right.getVersion()) ? remote.right : local.right);
            }

            @Nullable
            @Override
            public RefTreeSnapshot fetchRemote(long id, @Nullable RefTreeSnapshot snapshot) {
                return new PullRequests(new LeftNode(id, remote.getHosting().getWebLocation(), remote.getInfo(), Map.of()),
                                        snapshot instanceof PullRequests requests ? requests.right : null);
            }

            @Nullable
            @Override
            protected RefTreeSnapshot refreshWith(long id, @Nullable RefTreeSnapshot snapshot) throws GitException {
                if (!(snapshot instanceof PullRequests requests)) {
                    return null;
                }
                final RepoId repoId = remote.getInfo().getCurrentRepoId();
                return new PullRequests(requests.left, new RightNode(id, repoId, repoId, new AuthorIdentity(remote.getRemoteName(), "", null),
                                                                     loadPullRequests(), type, remote.getStorage()));
            }
        };
    }

    /** The open pull requests of the remote's repository, read as the log window reads them. */
    @NotNull
    private List<RefreshAnchor> loadPullRequests() throws GitException {
        final AppServices services = AppContextServices.of(context);
        final ServiceContext serviceContext = ServiceContext.wrap(model);
        final List<RefreshAnchor> pullRequests = new ArrayList<>();
        try {
            for (ProviderSiteInfo site : CommitLinker.computeResolution(serviceContext, services, null).getNonBugtraqSiteInfos()) {
                final List<?> items = type == HostingType.stasha
                        ? BitbucketPullRequestRefresh.loadPullRequests(BitbucketApiFactory.create(false, services, site.getSiteContext(), model.getIdFactory(), ui).first, null).getItems()
                        : AzureRepoRefreshTask.readPullRequests(ApiFactory.createApi(false, services, site.getSiteContext(), model.getIdFactory(), ui).api, null).getItems();
                for (Object item : items) {
                    pullRequests.add((RefreshAnchor) ((PullRequestSource<?, ?>) item).getPullRequest());
                }
            }
        } catch (IOException e) {
            throw new GitException("Connection to " + getPlatform().getName() + " failed", "Details: " + e.getMessage(), e);
        }
        return pullRequests;
    }

    @Nullable
    @Override
    public ProviderSession getService() {
        return new ProviderSession() {
            @NotNull
            @Override
            public RemoteDescriptor getRemoteConfig() {
                return remote;
            }

            @NotNull
            @Override
            public GitRepository getEnvironment() {
                return context.openRepository(model, 0, true, ui);
            }

            @NotNull
            @Override
            public RefFetchPlan open(@NotNull NodeChain chain) throws GitException {
                final List<RefreshAnchor> requests = new ArrayList<>();
                for (RefreshAnchor pullRequest : loadPullRequests()) {
                    boolean matches = true;
                    for (NodeChain entry : (Iterable<NodeChain>) chain) {
                        matches &= entry instanceof NodeChainEntry source ? pullRequest.getRepositoryInfo().getBranch().getName().equals(source.node.getName())
                                   : !(entry instanceof NodeChainExclusion target) || pullRequest.getRef().getBranch().getName().equals(target.node.getName());
                    }
                    if (matches) {
                        requests.add(pullRequest);
                    }
                }
                return new RefFetchPlan(new AuthorIdentity(remote.getRemoteName(), "", null), List.of(), requests, List.of());
            }

            @Override
            public void push(@NotNull RefreshAnchor anchor) throws GitException {
                throw new GitException(getPlatform().getName() + " pull requests are approved on its web page.");
            }

            /** Opens the page on which the pull request of the branch is created. */
            @Override
            public void publishChange(@NotNull Branch anchor, @Nullable Branch head, @Nullable UserIdentity user) {
                final String branch = URLEncoder.encode(anchor.getLocalName(), StandardCharsets.UTF_8);
                if (type == HostingType.stasha && remote.getInfo().getCurrentRepoId() instanceof BitbucketServerRepoId repository
                    && remote.getConfig() instanceof BitbucketIdentity server && server.getLocation() != null) {
                    BrowserLauncher.open(Location.combine(server.getLocation(), "projects/" + repository.getProjectKey() + "/repos/" + repository.getSlug()
                                                                                + "/pull-requests") + "?create&sourceBranch=refs%2Fheads%2F" + branch);
                } else if (remote.getHosting().getWebLocation() != null) {
                    BrowserLauncher.open(remote.getHosting().getWebLocation() + "/pullrequestcreate?sourceRef=" + branch);
                }
            }

            /** Declines, on Azure DevOps abandons, the pull request. */
            @Override
            public void pull(@NotNull RefreshAnchor anchor) throws GitException {
                final AppServices services = AppContextServices.of(context);
                try {
                    for (ProviderSiteInfo site : CommitLinker.computeResolution(ServiceContext.wrap(model), services, null).getNonBugtraqSiteInfos()) {
                        if (anchor instanceof Repository pullRequest) {
                            BitbucketApiFactory.create(false, services, site.getSiteContext(), model.getIdFactory(), ui).first.declinePullRequest(pullRequest);
                        } else {
                            ApiFactory.createApi(false, services, site.getSiteContext(), model.getIdFactory(), ui).api.abandon(anchor.getNumber());
                        }
                        return;
                    }
                } catch (IOException e) {
                    throw new GitException("Connection to " + getPlatform().getName() + " failed", "Details: " + e.getMessage(), e);
                }
            }
        };
    }

    /** The open pull requests of the remote's repository as the Branches list shows them, each under its source branch. */
    static final class PullRequests extends DiffPair {
        PullRequests(@Nullable LeftNode left, @Nullable RightNode right) {
            super(left, right);
        }

        @NotNull
        @Override
        public List listRefs(@Nullable RefSnapshot refs) {
            if (refs == null || left == null || right == null) {
                return List.of();
            }
            final Map<Object, Object> locals = refs.getTags().stream().collect(Collectors.toMap(ref -> ref.getKey(), Function.identity()));
            final Map<Object, Object> remotes = refs.getSymbolicRefs().stream().collect(Collectors.toMap(ref -> ref.getKey(), Function.identity()));
            final List<GitHubPullRequest> pullRequests = new ArrayList<>();
            for (RefreshAnchor pullRequest : (List<RefreshAnchor>) right.getEntries()) {
                final Branch source = pullRequest.getRepositoryInfo().getBranch();
                final Object head = locals.containsKey(source) ? locals.get(source) : remotes.get(Branch.qualify(right.getPrefix(), source));
                final PullRequestSummary summary = (PullRequestSummary) left.getValues().get(pullRequest.getNumber());
                pullRequests.add(new GitHubPullRequest(PullRequestDirection.outgoing, pullRequest, new RefPair(pullRequest.getRepositoryInfo().getTarget().getId(), source),
                                                  right.getRepository(), (RefPredicates) head, summary,
                                                  summary != null ? new RefData(summary.getName(), summary.getTag()) : null, false, null));
            }
            return pullRequests;
        }

        @NotNull
        @Override
        public DiffPair withValues(long version, @NotNull Map values) {
            return new PullRequests(new LeftNode(version, left != null ? left.getLocation() : null, left != null ? left.getRepoIds() : null, values), right);
        }
    }
}
