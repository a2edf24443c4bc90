package norterex;

import com.miratra.norterex.AppContext;
import com.miratra.norterex.IconRegistry;
import org.eclipse.swt.graphics.Image;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pull requests of Bitbucket Server (on-premise) in the log: the commit menu offers to create a pull request for
 * the current branch and the actions on the open pull requests whose source is the commit.
 */
public final class BitbucketServerProvider extends HostingReviewHandler {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.stash.log");

    @NotNull
    private final AppContext appContext;
    @NotNull
    private final ActionEnvironment environment;
    @NotNull
    private final AppServices services;

    public BitbucketServerProvider(@NotNull AppContext appContext, @NotNull ThreadStore threadStore, @NotNull ActionEnvironment environment, @NotNull AppContext services) {
        super(HostingType.stasha);
        this.appContext = appContext;
        this.environment = environment;
        // Services come from the context passed as services; appContext is kept apart for
        // settings.
        this.services = AppContextServices.of(services);
    }

    @Override
    protected boolean accepts(@NotNull Location siteUrl) {
        // Every host but bitbucket.org.
        return !"bitbucket.org".equalsIgnoreCase(siteUrl.getHost(true));
    }

    @NotNull
    @Override
    protected Image getIcon() {
        return IconRegistry.getSmallBitbucketRefresh();
    }

    @NotNull
    @Override
    protected List<RefreshAnchor> loadPullRequests(@NotNull Model model) throws GitException {
        // Only the first site found is used; with no site there are no pull requests.
        final List<ProviderSiteInfo> sites = CommitLinker.computeResolution(ServiceContext.wrap(model), services, null).getNonBugtraqSiteInfos();
        final List<RefreshAnchor> pullRequests = new ArrayList<>();
        if (sites.isEmpty()) {
            return pullRequests;
        }
        try {
            final BitbucketPullRequestApi api = BitbucketApiFactory.create(false, services, sites.getFirst().getSiteContext(), model.getIdFactory(), environment.getUiContext()).first;
            // Only the pull request of each entry is kept; its direction is dropped.
            for (DirectedPullRequest directed : (List<DirectedPullRequest>) BitbucketPullRequestRefresh.loadPullRequests(api, null).getItems()) {
                pullRequests.add(directed.getPullRequest());
            }
        } catch (IOException e) {
            // Wrapped so callers deal with GitException only.
            throw new GitException(e);
        }
        return pullRequests;
    }

    @NotNull
    @Override
    protected List createActions(@NotNull Model model, @NotNull CommitChange commit) {
        final List<Command> actions = new ArrayList<>();
        final List<ProviderSiteInfo> sites = CommitLinker.computeResolution(ServiceContext.wrap(model), services, null).getNonBugtraqSiteInfos();
        if (sites.isEmpty()) {
            return actions;
        }
        final BitbucketPullRequestApi api;
        final List<DirectedPullRequest> pullRequests;
        try {
            // A failure to reach the server is logged and gives an empty menu instead of an error.
            api = BitbucketApiFactory.create(false, services, sites.getFirst().getSiteContext(), model.getIdFactory(), environment.getUiContext()).first;
            pullRequests = BitbucketPullRequestRefresh.loadPullRequests(api, null).getItems();
        } catch (GitException | IOException e) {
            LOG.error(e.getMessage(), e);
            return actions;
        }
        final Branch branch = model.getCurrentBranch();
        // Creating is offered only on the HEAD commit with a branch checked out.
        if (branch != null && commit.getCommitId().equals(model.getHeadId())) {
            actions.add(command("Create Pull Request...", () -> create(model, api, branch)));
        }
        for (DirectedPullRequest directed : pullRequests) {
            final Repository pullRequest = directed.getPullRequest();
            // Actions are offered only for pull requests whose source commit is this commit.
            if (!commit.getCommitId().equals(pullRequest.getRepositoryInfo().getCommitRef().getId())) {
                continue;
            }
            final String name = "#" + pullRequest.getNumber() + " '" + pullRequest.getName() + "'";
            actions.add(command("Merge " + name + "...", () -> merge(model, api, pullRequest)));
            actions.add(command("Comment on " + name + "...", () -> comment(model, api, pullRequest, false)));
            actions.add(command(StashHosting.PROVIDER.getActionLabel() + " " + name + "...", () -> comment(model, api, pullRequest, true)));
            // Fetching and dropping local data run as tasks of the environment, not on the server.
            actions.add(command("Fetch " + name, () -> environment.run(new FetchPullRequestTask(model, pullRequest, StashHosting.PROVIDER),
                                                                        new TaskOptions("Fetch Pull Request"))));
            actions.add(command("Drop Local Data of " + name, () -> environment.run(
                    new DropLocalDataTask(model, List.of(PullRequestSummary.fromAnchor(pullRequest))), new TaskOptions("Drop Local Pull Request Data"))));
        }
        return actions;
    }

    /** Asks for the target branch, title, description and reviewers; the targets are the branches of the remotes. */
    private void create(@NotNull Model model, @NotNull BitbucketPullRequestApi api, @NotNull Branch branch) {
        final Set<MergeRequestTarget> targets = new LinkedHashSet<>();
        for (Branch ref : model.getRefState().getRefDatabase().getRefs()) {
            // Targets are the remote branches under their local names. Remote HEAD refs and
            // branches named like the source are left out. The targets keep the order of the refs.
            if (ref.isRemote() && !ref.isRemoteHead() && !ref.getLocalName().equals(branch.getShortName())) {
                targets.add(new MergeRequestTarget(api.getRepository(), Branch.local(ref.getLocalName())));
            }
        }
        final BitbucketServerCreatePullRequestDialog dialog = new BitbucketServerCreatePullRequestDialog(targets, branch, api.getRepository(), null, null, environment.getUiContext());
        dialog.show(new BackgroundTask() {
            @Override
            protected void perform() {
                final MergeRequestTarget target = dialog.getSelectedTarget();
                final ApiPair<String, String> titles = dialog.getTitleAndDescription();
                // The dialog gives the title as first and the description as second.
                runOnServer(model, api, (context, repoId, repo, sink, notifier, refresh, progress, cancelToken, uiContext) -> api.createPullRequest(
                        (BitbucketServerRepoId) target.getRepoId(), Objects.requireNonNull(target.getBranch()), branch, titles.first, titles.second, dialog.getReviewers()),
                            "Create Pull Request");
            }
        });
    }

    /** Lets the user choose how to merge: on the server, into a local branch, or closing it as integrated manually. */
    private void merge(@NotNull Model model, @NotNull BitbucketPullRequestApi api, @NotNull Repository pullRequest) {
        final MergePullRequestDialog dialog = new MergePullRequestDialog(ServiceContext.wrap(model), null, appContext.getSettings(), AppCommitSettings.of(appContext),
                                                                         true, environment.getUiContext());
        dialog.setOkTask(new BackgroundTask() {
            @Override
            protected void perform() {
                final MergeTarget target = dialog.getMergeTarget();
                // LOCAL merges in the local repository, and CLOSE declines with a fixed note. Any
                // other choice merges on the server.
                if (target == MergeTarget.LOCAL) {
                    environment.run(new PullRequestMergeCommand(pullRequest, model, StashHosting.PROVIDER), new TaskOptions("Merge Pull Request"));
                } else if (target == MergeTarget.CLOSE) {
                    decline(model, api, pullRequest, "Thanks. This pull request has been integrated manually.");
                } else {
                    runOnServer(model, api, (context, repoId, repo, sink, notifier, refresh, progress, cancelToken, uiContext) -> api.mergePullRequest(pullRequest),
                                "Merge Pull Request");
                }
            }
        });
    }

    /** Asks for a comment, then adds it to the pull request or, to decline it, sends the optional comment before. */
    private void comment(@NotNull Model model, @NotNull BitbucketPullRequestApi api, @NotNull Repository pullRequest, boolean decline) {
        final Provider names = StashHosting.PROVIDER;
        final String title = decline ? names.getActionLabel() + " " + names.getRequestTitle() : "Add Comment";
        final PullRequestCommentDialog dialog = new PullRequestCommentDialog(
                "sgStashaPullRequest" + (decline ? names.getActionLabel() : "Comment"), title, title,
                decline ? "Enter an optional comment which will be sent to the author of the " + names.getRequestTerm() + "."
                        : "Enter the comment to add to the " + names.getRequestTerm() + ".",
                decline ? names.getActionLabel() : "Comment",
                services.getRepoStore().getView().getDialogParent(),
                "stash.pullRequestComment", environment.getUiContext());
        dialog.open(new BackgroundTask() {
            @Override
            protected void perform() {
                final String comment = dialog.getComment();
                // Declining goes on even with an empty comment; a plain comment is sent only when
                // it is not empty.
                if (decline) {
                    decline(model, api, pullRequest, comment);
                } else if (comment != null && !comment.isEmpty()) {
                    runOnServer(model, api, (context, repoId, repo, sink, notifier, refresh, progress, cancelToken, uiContext) -> api.addInlineComment(comment, null, pullRequest),
                                "Add Comment");
                }
            }
        });
    }

    private void decline(@NotNull Model model, @NotNull BitbucketPullRequestApi api, @NotNull Repository pullRequest, @Nullable String comment) {
        runOnServer(model, api, (context, repoId, repo, sink, notifier, refresh, progress, cancelToken, uiContext) -> {
            // The comment is added before declining, while the pull request is still open.
            if (comment != null && !comment.isEmpty()) {
                api.addInlineComment(comment, null, pullRequest);
            }
            api.declinePullRequest(pullRequest);
        }, StashHosting.PROVIDER.getActionLabel() + " Pull Request");
    }

    private void runOnServer(@NotNull Model model, @NotNull BitbucketPullRequestApi api, @NotNull ActionRunner action, @NotNull String title) {
        // Needs a refresher; without one this fails before anything runs.
        environment.run(new DelegatingOperation(ServiceContext.wrap(model), api.getRepository(), action, Objects.requireNonNull(getRefresher()), environment.getUiContext()),
                        new TaskOptions(title));
    }

}
