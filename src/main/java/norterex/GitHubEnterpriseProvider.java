/*
 * Shows pull requests of GitHub servers other than github.com in the log. Both `loadPullRequests`
 * and `createActions` open a `GitHubAccess` for the model and read a snapshot of its pull
 * requests. `createActions` turns that snapshot into menu commands for one commit; each command is
 * a lambda that only does work when chosen. Every write to the server (create, comment, edit,
 * delete) runs as a `DelegatingOperation` on the action environment with the base class's
 * refresher. Merge instead gets a host adapter built from the environment and app context.
 */
package norterex;

import com.miratra.norterex.AppContext;
import com.miratra.norterex.IconRegistry;
import org.eclipse.swt.graphics.Image;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The pull requests of GitHub Enterprise servers in the log: the commit menu offers to create a pull request for the
 * current branch and the actions on the open pull requests whose head is the commit.
 */
public final class GitHubEnterpriseProvider extends HostingReviewHandler {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.github.log");

    @NotNull
    private final AppContext appContext;
    @NotNull
    private final ActionEnvironment environment;
    @NotNull
    private final AppServices services;

    public GitHubEnterpriseProvider(@NotNull AppContext appContext, @NotNull ThreadStore threadStore, @NotNull ActionEnvironment environment, @NotNull AppContext services) {
        super(HostingType.github);
        this.appContext = appContext;
        this.environment = environment;
        this.services = AppContextServices.of(services);
    }

    @Override
    protected boolean accepts(@NotNull Location siteUrl) {
        // This provider takes every host except github.com, compared ignoring case.
        // `GitHubHostingProvider` accepts exactly that host, so the two divide sites between them.
        return !"github.com".equalsIgnoreCase(siteUrl.getHost(true));
    }

    @NotNull
    @Override
    protected Image getIcon() {
        return IconRegistry.getSmallGithubRefresh();
    }

    @NotNull
    @Override
    protected List<RefreshAnchor> loadPullRequests(@NotNull Model model) throws GitException {
        final GitHubAccess access = GitHubAccess.open(model, environment.getUiContext(), appContext);
        // If no access can be opened or no snapshot results, the list is empty. A `GitException`
        // from reading the snapshot leaves this method.
        final ProviderSnapshot snapshot = access != null ? access.createOperations().createSnapshot() : null;
        return snapshot != null ? (List<RefreshAnchor>) snapshot.getLabels() : Collections.emptyList();
    }

    @NotNull
    @Override
    protected List createActions(@NotNull Model model, @NotNull CommitChange commit) {
        final List<Command> actions = new ArrayList<>();
        final GitHubAccess access = GitHubAccess.open(model, environment.getUiContext(), appContext);
        final GitHubOperations operations = access != null ? access.createOperations() : null;
        final ProviderSnapshot snapshot;
        // Here a snapshot failure is logged and yields an empty command list, so building the menu
        // does not fail.
        try {
            snapshot = operations != null ? operations.createSnapshot() : null;
        } catch (GitException e) {
            LOG.error(e.getMessage(), e);
            return actions;
        }
        if (snapshot == null) {
            return actions;
        }
        final RepositoryInfo repository = snapshot.getRepoRef();
        final Branch branch = model.getCurrentBranch();
        // Creating a pull request is offered only for the HEAD commit while a current branch
        // exists.
        if (branch != null && commit.getCommitId().equals(model.getHeadId())) {
            final GitHubPullRequestStore store = new GitHubPullRequestStore();
            // The refresher is checked when the command is chosen; a missing refresher throws
            // there. After the create dialog, the callback runs the chosen action as a task for
            // the returned repository id.
            actions.add(command("Create Pull Request...", () -> new CreatePullRequestOperation(model, services, ref -> store, environment)
                    .start(branch, repository.getRepository(), repository, null, (repoId, titles, action) -> environment.run(
                            new DelegatingOperation(ServiceContext.wrap(model), repoId, action, Objects.requireNonNull(getRefresher()), environment.getUiContext()),
                            new TaskOptions("Create Pull Request")))));
        }
        // Only pull requests whose head commit id equals the commit get entries. Each gets Merge
        // and Comment, then Edit and Delete for every comment, then Close and Fetch, in that
        // order.
        for (GitHubPullRequest pullRequest : (List<GitHubPullRequest>) snapshot.getLabels()) {
            if (!commit.getCommitId().equals(pullRequest.getRepositoryInfo().getCommitRef().getId())) {
                continue;
            }
            // Example: number 12 titled "Fix" gives "#12 'Fix'".
            final String name = "#" + pullRequest.getNumber() + " '" + pullRequest.getName() + "'";
            final PullRequestItem item = PullRequestItem.create(repository.getRepository(), PullRequestDirection.inout, pullRequest);
            // One store per pull request, shared by its merge, comment, edit and delete commands.
            final GitHubPullRequestStore store = new GitHubPullRequestStore();
            actions.add(command("Merge " + name + "...", () -> new MergePullRequestAction(item, ServiceContext.wrap(model), createHost(model), appContext,
                                                                                          Objects.requireNonNull(getRefresher()), services, ref -> store).run()));
            actions.add(command("Comment " + name + "...", () -> comment(model, pullRequest, store)));
            // Comments are read from the server while the menu is built, one request per matching
            // pull request. A failed read just adds no comment entries.
            for (IssueCommentData comment : loadComments(model, pullRequest)) {
                // Line breaks become spaces before the text is shortened to 30, so each label
                // stays on one line.
                final String about = " by " + comment.getAuthor().getDisplayName() + " '" + StringUtil.abbreviate(comment.getText().replace('\n', ' '), 30) + "'";
                actions.add(command("Edit Comment" + about + "...", () -> editComment(model, comment, store)));
                actions.add(command("Delete Comment" + about, () -> runOnComment(model, comment, new SimpleGitHubAction(null, services, ref -> store, comment),
                                                                                  "Delete Comment")));
            }
            actions.add(command("Close " + name, () -> environment.run(
                    new ClosePullRequestTask(ProviderRegistry.create(appContext, environment.getUiContext()), model, model, pullRequest),
                    new TaskOptions("Close Pull Request"))));
            actions.add(command("Fetch " + name, () -> environment.run(new FetchPullRequestTask(model, pullRequest, Format.PROVIDER),
                                                                        new TaskOptions("Fetch Pull Request"))));
        }
        return actions;
    }

    @Override
    protected void writeComments(@NotNull Model model, @NotNull RefreshAnchor pullRequest, @NotNull LogEntry entry) {
        // Each comment is separated by two line breaks, then shown as the author in bold, one line
        // break and the full text.
        for (IssueCommentData comment : loadComments(model, pullRequest)) {
            entry.appendLines(2);
            entry.appendBold(comment.getAuthor().getDisplayName());
            entry.appendLines(1);
            entry.append(comment.getText());
        }
    }

    /** The comments on the conversation of the pull request, read from its site. */
    @NotNull
    private List<IssueCommentData> loadComments(@NotNull Model model, @NotNull RefreshAnchor pullRequest) {
        try {
            // Without a session, and on any `GitException`, the result is an empty list, so menus
            // and log entries still render.
            final ProviderResult result = GitHubAccess.loadSession(model, appContext, null);
            if (result == null) {
                return Collections.emptyList();
            }
            final RemoteDescriptor handle = result.getHandle();
            // The service uses the handle's default repository settings and a client created for
            // the handle's GitHub configuration.
            final GitHubPullRequestService service = new GitHubPullRequestService((RepoSettings) handle.getRepoConfigs().getDefaultSettings(),
                    GitHubAccess.createClient((GitHubConfig) handle.getConfig(), appContext, null, handle.getRefreshCallback()), model.getObjectIdFactory());
            // The single pull request is mapped to its own head commit id. The unchecked cast
            // relies on the service returning issue comments.
            return (List<IssueCommentData>) service.addComments(List.of(pullRequest), request -> pullRequest.getRepositoryInfo().getCommitRef().getId(), null, null);
        } catch (GitException e) {
            LOG.error(e.getMessage(), e);
            return Collections.emptyList();
        }
    }

    /** Asks for the new text of the comment, then replaces its text on the site. */
    private void editComment(@NotNull Model model, @NotNull IssueCommentData comment, @NotNull GitHubPullRequestStore store) {
        // The message repeats the current text, because the dialog asks for the replacement.
        final PullRequestCommentDialog dialog = new PullRequestCommentDialog("sgProviderPullRequestEditComment", "Edit Comment", "Edit Comment",
                "Enter the new text of the comment of " + comment.getAuthor().getDisplayName() + ":\n" + comment.getText(), "Save",
                services.getRepoStore().getView().getDialogParent(), "provider.pullRequestComment", environment.getUiContext());
        // This runs after the dialog closes; a null comment means it was cancelled and nothing is
        // sent.
        dialog.open(new BackgroundTask() {
            @Override
            protected void perform() {
                final String text = dialog.getComment();
                if (text != null) {
                    runOnComment(model, comment, new LabelledGitHubAction(null, services, ref -> store, comment, text), "Edit Comment");
                }
            }
        });
    }

    private void runOnComment(@NotNull Model model, @NotNull IssueCommentData comment, @NotNull AbstractGitHubAction action, @NotNull String title) {
        // `get()` throws if the comment's pull request has no target repository settings.
        environment.run(new DelegatingOperation(ServiceContext.wrap(model), comment.getPullRequest().getProjectRef().get(), action,
                                                Objects.requireNonNull(getRefresher()), environment.getUiContext()), new TaskOptions(title));
    }

    /** Asks for a comment, then adds it to the pull request. */
    private void comment(@NotNull Model model, @NotNull GitHubPullRequest pullRequest, @NotNull GitHubPullRequestStore store) {
        final PullRequestCommentDialog dialog = commentDialog("Pull Request", "pull request", services, environment.getUiContext());
        dialog.open(new BackgroundTask() {
            @Override
            protected void perform() {
                final String comment = dialog.getComment();
                if (comment == null) {
                    return;
                }
                environment.run(new DelegatingOperation(ServiceContext.wrap(model), pullRequest.getProjectRef().get(), new AbstractGitHubAction(services, ref -> store) {
                    @Override
                    protected void execute(@NotNull RepoRef repoRef, @NotNull GitHubPullRequestService service, @NotNull GitHubPullRequestStore store,
                                           @NotNull GitRepository repository, @NotNull CommandOutputSink outputSink, @NotNull ModelNotifier notifier,
                                           @NotNull RefreshListener refreshListener, @NotNull Progress progress, @NotNull CancelToken cancelToken,
                                           @NotNull UiContext uiContext) throws IOException {
                        // `store` here is `execute`'s own parameter, not the one captured by this
                        // method. The new thread is added through the client, and the store is
                        // updated with the service.
                        store.update(client -> client.addThread(pullRequest, comment), service);
                    }
                }, Objects.requireNonNull(getRefresher()), environment.getUiContext()), new TaskOptions("Comment Pull Request"));
            }
        });
    }

    /** The log window as host of the actions on a pull request of the repository. */
    @NotNull
    private RepositoryActionHost createHost(@NotNull Model model) {
        // Each getter forwards to the action environment or the app context, except the two below
        // that build new objects on every call.
        return new RepositoryActionHost() {
            @NotNull
            @Override
            public RefreshSink getRefreshSink() {
                return environment.getRefreshSink();
            }

            @NotNull
            @Override
            public RepositoryModel getRepositoryModel() {
                final Path path = model.getPath();
                final ModelOptions options = new ModelOptions() {
                };
                // Creates a fresh repository model for the model's path with empty options;
                // nothing is cached between calls.
                return RepositoryModel.withRepository(RepositoryModel.create(path, options), () -> path, options);
            }

            @NotNull
            @Override
            public CompletionCallback getServices() {
                return environment.getCompletionCallback();
            }

            @NotNull
            @Override
            public UiContext getUiContext() {
                return environment.getUiContext();
            }

            @NotNull
            @Override
            public Settings getSettings() {
                return appContext.getSettings();
            }

            @NotNull
            @Override
            public ActionEnvironment getExecutor() {
                return environment;
            }

            @NotNull
            @Override
            public RepositoryActions getRepositoryActions() {
                // A new `RepositoryActions` is built on each call from the app context's registry,
                // preferences and the UI context.
                return new RepositoryActions(appContext.getRepositoryRegistry(), appContext.getPreferences(), environment.getUiContext());
            }
        };
    }

}
