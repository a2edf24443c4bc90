/*
 * Supplies GitLab merge requests to the log's review support. loadPullRequests builds a provider
 * and a session from the model and returns the session's merge requests. createActions repeats
 * that load for one commit and turns the result into menu commands: a create command when the
 * commit is the checked-out head, plus six commands for each merge request that refers to the
 * commit. Work on the server goes through runOnServer, which wraps an action in a
 * DelegatingOperation and runs it as a titled task.
 */
package norterex;

import com.miratra.norterex.AppContext;
import com.miratra.norterex.IconRegistry;
import org.eclipse.swt.graphics.Image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The merge requests of GitLab, the cloud service and self-hosted servers, in the log: the commit menu offers to create
 * a merge request for the current branch and the actions on the open merge requests whose source is the commit.
 */
public final class GitLabHostingProvider extends HostingReviewHandler {
    /**
     * Used only to log a failed load in createActions, so the menu can still be built.
     */
    private static final Logger LOG = LoggerFactory.getLogger("norterex.gitlab.log");

    @NotNull
    private final AppContext appContext;
    @NotNull
    private final ActionEnvironment environment;
    @NotNull
    private final AppServices services;

    /**
     * The fourth argument is wrapped into the AppServices that the dialogs and server actions
     * receive. appContext is kept for provider creation and the merge dialog's settings.
     */
    public GitLabHostingProvider(@NotNull AppContext appContext, @NotNull ThreadStore threadStore, @NotNull ActionEnvironment environment, @NotNull AppContext services) {
        super(HostingType.gitlab);
        this.appContext = appContext;
        this.environment = environment;
        this.services = AppContextServices.of(services);
    }

    @NotNull
    @Override
    protected Image getIcon() {
        return IconRegistry.getSmallGitlabRefresh();
    }

    @NotNull
    @Override
    protected List<RefreshAnchor> loadPullRequests(@NotNull Model model) throws GitException {
        // Each step can yield null: no provider for the model, no session, or no result. The chain
        // stops at the first null and an empty list is returned, while a GitException from loading
        // reaches the caller.
        final GitLabProvider provider = GitLabProvider.create(model, environment.getUiContext(), appContext);
        final GitLabSession session = provider != null ? provider.createSession() : null;
        final MergeRequestsResult result = session != null ? session.loadMergeRequests() : null;
        return result != null ? (List<RefreshAnchor>) result.getEntries() : Collections.emptyList();
    }

    @NotNull
    @Override
    protected List createActions(@NotNull Model model, @NotNull CommitChange commit) {
        final List<Command> actions = new ArrayList<>();
        final GitLabProvider provider = GitLabProvider.create(model, environment.getUiContext(), appContext);
        final GitLabSession session = provider != null ? provider.createSession() : null;
        final MergeRequestsResult result;
        // Unlike loadPullRequests, a load failure here is logged and an empty action list is
        // returned, so the commit menu never fails because of the server.
        try {
            result = session != null ? session.loadMergeRequests() : null;
        } catch (GitException e) {
            LOG.error(e.getMessage(), e);
            return actions;
        }
        if (result == null) {
            return actions;
        }
        final GitLabProjectInfo project = result.getProject();
        final Branch branch = model.getCurrentBranch();
        // Create is offered only when there is a current branch and the commit is the model's
        // head. When the create command finishes, its callback sends the action to the server for
        // the repo id it chose.
        if (branch != null && commit.getCommitId().equals(model.getHeadId())) {
            actions.add(command("Create Merge Request...", () -> new CreatePullRequestCommand(model, services, environment)
                    .start(branch, project.getRepoId(), project, null, (repoId, titles, action) -> runOnServer(model, repoId, action, "Create Merge Request"))));
        }
        for (MergeRequestSnapshot mergeRequest : (List<MergeRequestSnapshot>) result.getEntries()) {
            // Only merge requests whose repository info points at this commit get actions; all
            // others are skipped.
            if (!commit.getCommitId().equals(mergeRequest.getRepositoryInfo().getCommitRef().getId())) {
                continue;
            }
            // For iid 42 named Fix login this gives !42 'Fix login', so the first entry reads
            // Merge !42 'Fix login'...
            final String name = "!" + mergeRequest.getIid() + " '" + mergeRequest.getName() + "'";
            // The item carries the project's repo id and the inout direction. merge, reject and
            // comment use it to reach the project on the server.
            final MergeRequestItem item = MergeRequestItem.create(project.getRepoId(), PullRequestDirection.inout, mergeRequest);
            actions.add(command("Merge " + name + "...", () -> merge(model, item)));
            actions.add(command("Reject " + name + "...", () -> reject(model, item)));
            actions.add(command("Comment " + name + "...", () -> comment(model, item)));
            // Close, fetch and drop run as local tasks in the environment, not through
            // runOnServer. Each lambda runs only when its entry is chosen.
            actions.add(command("Close " + name, () -> environment.run(
                    new ClosePullRequestTask(ProviderRegistry.create(appContext, environment.getUiContext()), model, model, mergeRequest),
                    new TaskOptions("Close Merge Request"))));
            actions.add(command("Fetch " + name, () -> environment.run(new FetchPullRequestTask(model, mergeRequest, GitLabNames.GITLAB_NAMES),
                                                                        new TaskOptions("Fetch Merge Request"))));
            actions.add(command("Drop Local Data of " + name, () -> environment.run(
                    new DropLocalDataTask(model, List.of(PullRequestSummary.fromAnchor(mergeRequest))), new TaskOptions("Drop Local Merge Request Data"))));
        }
        return actions;
    }

    /** Lets the user choose how to merge; on the server the fetched merge commit tells GitLab the source head. */
    private void merge(@NotNull Model model, @NotNull MergeRequestItem item) {
        // The OK task runs in the background after the user confirms, and the branch it takes
        // depends on the target chosen in the dialog.
        final MergeRequestSnapshot mergeRequest = item.getSnapshot();
        final MergePullRequestDialog dialog = new MergePullRequestDialog(ServiceContext.wrap(model), null, appContext.getSettings(), AppCommitSettings.of(appContext),
                                                                         true, environment.getUiContext());
        dialog.setOkTask(new BackgroundTask() {
            @Override
            protected void perform() {
                final MergeTarget target = dialog.getMergeTarget();
                if (target == MergeTarget.LOCAL) {
                    // A local merge runs in the local repository and does not go through
                    // runOnServer.
                    environment.run(new PullRequestMergeCommand(mergeRequest, model, GitLabNames.GITLAB_NAMES), new TaskOptions("Merge Merge Request"));
                } else if (target == MergeTarget.CLOSE) {
                    // Closing on the server is done by posting a fixed thank-you comment through
                    // the comment action.
                    runOnServer(model, item.getProject(), new MergeRequestCommentAction(item, "Thanks. This merge request has been integrated manually.", services),
                        "Close Merge Request");
                } else {
                    // The commit message is read here, before the server action is queued, so the
                    // action uses the text as it was when OK was pressed.
                    final String message = dialog.getCommitMessage();
                    runOnServer(model, item.getProject(), new AbstractGitLabAction(services) {
                        @Override
                        protected void runAction(@NotNull RepoRef ref, @NotNull GitLabProjectClient client, @NotNull GitRepository repository,
                                                 @NotNull CommandOutputSink output, @NotNull ModelNotifier modelNotifier,
                                                 @NotNull RefreshListener refreshListener, @NotNull Progress progress,
                                                 @NotNull CancelToken cancelToken, @NotNull UiContext owner) throws GitException {
                            // The result is keyed by merge request, and only this merge request's
                            // pair is used; its first element is cast to ObjectId.
                            final ApiPair merged = ProviderFetchRefresh.fetchAndMerge(List.of(mergeRequest), false, repository, output.getOutputMode(),
                                                                                      GitLabNames.GITLAB_NAMES, progress).get(mergeRequest);
                            final MergeRequestCommits commits = MergeRequestCommits.create((ObjectId) merged.first, repository.openHandle(), cancelToken);
                            // Whether to delete the source branch is read from the dialog only
                            // when the server call is made.
                            client.withProject((GitLabRepoId) mergeRequest.getRef().getProject()).acceptMergeRequest(mergeRequest, commits, message, dialog.isSourceBranchDeleted());
                            // Refreshes the project after accepting the merge request, so the log
                            // shows the merged state.
                            refreshListener.refresh(mergeRequest.getRef().getProject());
                        }
                    }, "Merge Merge Request");
                }
            }
        });
    }

    /** Asks for a comment, then rejects the merge request with it. */
    private void reject(@NotNull Model model, @NotNull MergeRequestItem item) {
        final Provider names = GitLabNames.GITLAB_NAMES;
        final PullRequestCommentDialog dialog = rejectDialog(names, services, environment.getUiContext());
        dialog.open(new BackgroundTask() {
            @Override
            protected void perform() {
                final String comment = dialog.getComment();
                // An empty or null comment is sent as null, so a reject without text carries no
                // comment body. The task title is built from the provider's action label and
                // request title.
                runOnServer(model, item.getProject(), new MergeRequestCommentAction(item, comment != null && !comment.isEmpty() ? comment : null, services),
                    names.getActionLabel() + " " + names.getRequestTitle());
            }
        });
    }

    /** Asks for a comment, then adds it to the merge request. */
    private void comment(@NotNull Model model, @NotNull MergeRequestItem item) {
        final MergeRequestSnapshot mergeRequest = item.getSnapshot();
        final PullRequestCommentDialog dialog = commentDialog("Merge Request", "merge request", services, environment.getUiContext());
        dialog.open(new BackgroundTask() {
            @Override
            protected void perform() {
                final String comment = dialog.getComment();
                // Only null stops the call here; unlike reject, an empty string is not mapped to
                // null and is passed to addComment as it is.
                if (comment == null) {
                    return;
                }
                runOnServer(model, item.getProject(), new AbstractGitLabAction(services) {
                    @Override
                    protected void runAction(@NotNull RepoRef ref, @NotNull GitLabProjectClient client, @NotNull GitRepository repository,
                                             @NotNull CommandOutputSink output, @NotNull ModelNotifier modelNotifier,
                                             @NotNull RefreshListener refreshListener, @NotNull Progress progress,
                                             @NotNull CancelToken cancelToken, @NotNull UiContext owner) {
                        client.withProject((GitLabRepoId) mergeRequest.getRef().getProject()).addComment(mergeRequest, comment);
                    }
                }, "Comment Merge Request");
            }
        });
    }

    private void runOnServer(@NotNull Model model, @NotNull RepoId repoId, @NotNull ActionRunner action, @NotNull String title) {
        // requireNonNull throws before anything runs when no refresher is set. The model is
        // wrapped in a ServiceContext so the operation can reach the repository.
        environment.run(new DelegatingOperation(ServiceContext.wrap(model), repoId, action, Objects.requireNonNull(getRefresher()), environment.getUiContext()),
                        new TaskOptions(title));
    }

}
