/*
 * Adds Azure DevOps pull request handling to the log: it loads the pull requests of each
 * configured site, and for a selected commit builds menu commands to create a pull request from
 * the current branch and to merge, abandon, comment on, fetch or drop the local data of the pull
 * requests whose commit ref matches that commit. Each site's repository API comes from ApiFactory.
 * Commands that change the server show a dialog, then pass the call to runOnServer, which runs it
 * as a background operation and refreshes the repository afterwards. Without an Azure
 * configuration both the load and the menu give an empty list.
 */
package norterex;

import com.miratra.norterex.AppContext;
import com.miratra.norterex.IconRegistry;
import org.eclipse.swt.graphics.Image;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The pull requests of Azure DevOps, the cloud service and servers, in the log: the commit menu offers to create a
 * pull request for the current branch and the actions on the active pull requests whose source is the commit.
 */
public final class AzureHostingProvider extends HostingReviewHandler {
    /**
     * Logs failures of menu building and of reading the default branch.
     */
    private static final Logger LOG = LoggerFactory.getLogger("norterex.azure.log");

    /** Runs one call against the API of the pull request's repository. */
    private interface ApiCall {
        void run() throws IOException, GitException;
    }

    @NotNull
    private final AppContext appContext;
    @NotNull
    private final ActionEnvironment environment;
    @NotNull
    private final AppServices services;

    public AzureHostingProvider(@NotNull AppContext appContext, @NotNull ActionEnvironment environment) {
        super(HostingType.azure);
        this.appContext = appContext;
        this.environment = environment;
        // Services are derived once from the app context and reused for every API lookup.
        this.services = AppContextServices.of(appContext);
    }

    @NotNull
    @Override
    protected Image getIcon() {
        return IconRegistry.getSmallAzureRefresh();
    }

    @NotNull
    @Override
    protected List<RefreshAnchor> loadPullRequests(@NotNull Model model) throws GitException {
        final ServiceContext context = ServiceContext.wrap(model);
        // A null configuration means the repository has no Azure DevOps sites, and an empty list
        // is returned.
        final AzureConfiguration configuration = ApiFactory.create(context, services);
        final List<RefreshAnchor> pullRequests = new ArrayList<>();
        if (configuration == null) {
            return pullRequests;
        }
        try {
            for (SiteEntry site : configuration.getSites()) {
                // Each site gets its own repository API; the cast takes site ids as Azure
                // repository ids.
                final AzureRepositoryApi api = ApiFactory.createApi(false, services, context, (AzureRepoId) site.getId(), environment.getUiContext()).api;
                // Reads the pull requests through AzureRepoRefreshTask and keeps each entry's pull
                // request.
                for (PullRequestEntry entry : (List<PullRequestEntry>) AzureRepoRefreshTask.readPullRequests(api, null).getItems()) {
                    pullRequests.add(entry.getPullRequest());
                }
            }
        } catch (IOException e) {
            // A read failure on any site aborts the whole load as a GitException, dropping sites
            // already read.
            throw new GitException(e);
        }
        return pullRequests;
    }

    @NotNull
    @Override
    protected List createActions(@NotNull Model model, @NotNull CommitChange commit) {
        // Building the menu asks the server for pull requests, once per site.
        final List<Command> actions = new ArrayList<>();
        final ServiceContext context = ServiceContext.wrap(model);
        final AzureConfiguration configuration = ApiFactory.create(context, services);
        if (configuration == null) {
            return actions;
        }
        for (SiteEntry site : configuration.getSites()) {
            final RepoId repoId = site.getId();
            final AzureRepositoryApi api;
            final List<AzurePullRequest> pullRequests;
            // A site whose API or pull requests cannot be read is logged and skipped, so the other
            // sites still offer their actions.
            try {
                api = ApiFactory.createApi(false, services, context, (AzureRepoId) repoId, environment.getUiContext()).api;
                // Only the first page, up to 100 active pull requests, is read for the menu.
                pullRequests = api.fetchPullRequests(1, null).getItems();
            } catch (IOException | GitException e) {
                LOG.error(e.getMessage(), e);
                continue;
            }
            final Branch branch = model.getCurrentBranch();
            // Create is offered only on the HEAD commit while a branch is checked out.
            if (branch != null && commit.getCommitId().equals(model.getHeadId())) {
                actions.add(command("Create Pull Request...", () -> create(model, repoId, site.getRemote().getName(), api, branch)));
            }
            for (AzurePullRequest pullRequest : pullRequests) {
                // Actions are offered only for pull requests whose commit ref id is the selected
                // commit.
                if (!commit.getCommitId().equals(pullRequest.getRepositoryInfo().getCommitRef().getId())) {
                    continue;
                }
                // E.g. pull request 12 titled Fix gives the label #12 'Fix'.
                final String name = "#" + pullRequest.getNumber() + " '" + pullRequest.getName() + "'";
                actions.add(command("Merge " + name + "...", () -> merge(model, repoId, api, pullRequest)));
                actions.add(command("Abandon " + name + "...", () -> abandon(model, repoId, api, pullRequest)));
                actions.add(command("Add Comment to " + name + "...", () -> comment(model, repoId, api, pullRequest)));
                actions.add(command("Fetch " + name, () -> environment.run(new FetchPullRequestTask(model, pullRequest, AzureHosting.PROVIDER),
                                                                            new TaskOptions("Fetch Pull Request"))));
                // Drops local data through a summary built from the pull request.
                actions.add(command("Drop Local Data of " + name, () -> environment.run(
                        new DropLocalDataTask(model, List.of(PullRequestSummary.fromAnchor(pullRequest))), new TaskOptions("Drop Local Pull Request Data"))));
            }
        }
        return actions;
    }

    /** Asks for the target branch among the remote's branches, the title and the description, then opens the pull request from the branch. */
    private void create(@NotNull Model model, @NotNull RepoId repoId, @NotNull String remote, @NotNull AzureRepositoryApi api, @NotNull Branch branch) {
        // Targets are the remote's tracking branches: with remote origin and branch feature,
        // refs/remotes/origin/main becomes target main, while origin/HEAD and origin/feature are
        // left out.
        final String prefix = "refs/remotes/" + remote + "/";
        final Set<MergeRequestTarget> targets = new LinkedHashSet<>();
        // Sorting by name fixes the order of the targets; the LinkedHashSet keeps that order and
        // drops duplicates.
        for (Branch ref : ((Set<Branch>) model.getRefState().getRefNames()).stream().sorted(Comparator.comparing(Branch::getName)).toList()) {
            final String name = ref.getName();
            if (name.startsWith(prefix) && !name.endsWith("/HEAD") && !name.equals(prefix + branch.getShortName())) {
                targets.add(new MergeRequestTarget(repoId, Branch.local(name.substring(prefix.length()))));
            }
        }
        // A failure to read the default branch is logged and the dialog opens without a default.
        Branch defaultBranch = null;
        try {
            defaultBranch = api.readDefaultBranch();
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }
        final AbstractCreatePullRequestDialog dialog = new AbstractCreatePullRequestDialog(
                "sgAzurePullRequestCreate", "Create a Pull Request", "Send pull request to another branch.", targets, branch, defaultBranch, repoId, null, null,
                "azure." + repoId.toPath(), AzureHosting.PROVIDER, "azure.createPullRequest", environment.getUiContext()) {
        };
        // The task runs once the dialog is confirmed and reads the choice from it.
        dialog.show(new BackgroundTask() {
            @Override
            protected void perform() {
                final MergeRequestTarget target = dialog.getSelectedTarget();
                final ApiPair<String, String> text = dialog.getTitleAndDescription();
                // The selected target must have a branch, else requireNonNull throws.
                runOnServer(model, repoId, "Create Pull Request", () -> api.createPullRequest(branch, Objects.requireNonNull(target.getBranch()), text.first, text.second));
            }
        });
    }

    /** Lets the user choose how to merge: locally, by completing the pull request, or by abandoning it as merged by hand. */
    private void merge(@NotNull Model model, @NotNull RepoId repoId, @NotNull AzureRepositoryApi api, @NotNull AzurePullRequest pullRequest) {
        final MergePullRequestDialog dialog = new MergePullRequestDialog(ServiceContext.wrap(model), null, appContext.getSettings(), AppCommitSettings.of(appContext),
                                                                         true, environment.getUiContext());
        dialog.setOkTask(new BackgroundTask() {
            @Override
            protected void perform() {
                final MergeTarget target = dialog.getMergeTarget();
                // LOCAL merges in the local repository, CLOSE comments and abandons on the server,
                // and any other choice completes the pull request on the server.
                if (target == MergeTarget.LOCAL) {
                    environment.run(new PullRequestMergeCommand(pullRequest, model, AzureHosting.PROVIDER), new TaskOptions("Merge Pull Request"));
                } else if (target == MergeTarget.CLOSE) {
                    runOnServer(model, repoId, "Abandon Pull Request", () -> {
                        // The comment is posted before the abandon, within the same operation.
                        api.addComment(pullRequest.getNumber(), null, "Thanks. This pull request has been integrated manually.");
                        api.abandon(pullRequest.getNumber());
                    });
                } else {
                    // An empty message is sent as null, so no mergeCommitMessage is set; the
                    // commit sent is the pull request's known commit ref.
                    final String message = dialog.getCommitMessage();
                    runOnServer(model, repoId, "Complete Pull Request", () -> api.complete(pullRequest.getNumber(), pullRequest.getRepositoryInfo().getCommitRef().getId(),
                                                                                            message != null && !message.isEmpty() ? message : null, dialog.isSourceBranchDeleted()));
                }
            }
        });
    }

    /** Asks for an optional comment, then abandons the pull request. */
    private void abandon(@NotNull Model model, @NotNull RepoId repoId, @NotNull AzureRepositoryApi api, @NotNull AzurePullRequest pullRequest) {
        final Provider names = AzureHosting.PROVIDER;
        final PullRequestCommentDialog dialog = rejectDialog(names, services, environment.getUiContext());
        dialog.open(new BackgroundTask() {
            @Override
            protected void perform() {
                final String comment = dialog.getComment();
                runOnServer(model, repoId, names.getActionLabel() + " " + names.getRequestTitle(), () -> {
                    // A blank or missing comment is not posted; the pull request is abandoned
                    // either way.
                    if (comment != null && !comment.isBlank()) {
                        api.addComment(pullRequest.getNumber(), null, comment);
                    }
                    api.abandon(pullRequest.getNumber());
                });
            }
        });
    }

    /** Asks for the text, then starts a comment thread on the pull request. */
    private void comment(@NotNull Model model, @NotNull RepoId repoId, @NotNull AzureRepositoryApi api, @NotNull AzurePullRequest pullRequest) {
        final CommentDialog dialog = CommentDialog.forAdd(model.getPath(), environment.getUiContext());
        // Any answer other than OK, or blank text, posts nothing.
        final String text = dialog.open() == CommentDialog.OK ? dialog.getText() : null;
        if (text != null && !text.isBlank()) {
            runOnServer(model, repoId, "Add Comment", () -> api.addComment(pullRequest.getNumber(), null, text));
        }
    }

    private void runOnServer(@NotNull Model model, @NotNull RepoId repoId, @NotNull String title, @NotNull ApiCall call) {
        // Wraps the call as an operation; the refresh runs only when the call returns without
        // throwing.
        final ActionRunner action = (context, id, repository, output, notifier, refresh, progress, cancelToken, uiContext) -> {
            call.run();
            refresh.refresh(id);
        };
        // Requires a refresher from the base class, else throws NullPointerException before
        // anything is sent.
        environment.run(new DelegatingOperation(ServiceContext.wrap(model), repoId, action, Objects.requireNonNull(getRefresher()), environment.getUiContext()),
                        new TaskOptions(title));
    }

}
