/*
 * Runs as a task that asks for the comment text through UiThread.call. It then finds an Azure
 * DevOps account for the repository's host, lists the pull requests, and adds the comment to the
 * first one whose commit, read through getRepositoryInfo, equals the given commit. Failures and
 * the no-match case are only logged.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds a review comment to the Azure DevOps pull request whose source branch is on a commit: asks for the text,
 * then starts a comment thread, on a line of a file when a path is given.
 */
final class AzureAddCommentAction implements Task {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.azure.comment");

    @NotNull
    private final ObjectId commitId;
    @Nullable
    private final ContextRef path;
    private final int line;
    @NotNull
    private final RepoId repository;
    @NotNull
    private final AzureDevOpsHost host;
    @NotNull
    private final AppServices services;

    AzureAddCommentAction(@NotNull ObjectId commitId, @Nullable ContextRef path, int line, @NotNull RepoId repository,
                          @NotNull AzureDevOpsHost host, @NotNull AppServices services) {
        this.commitId = commitId;
        this.path = path;
        this.line = line;
        this.repository = repository;
        this.host = host;
        this.services = services;
    }

    @Override
    public void run() {
        // Non-Azure repositories end the task without any message.
        if (!(repository instanceof AzureRepoId repoId)) {
            return;
        }
        final UiContext uiContext = UiThread.getUiContext().create();
        // The dialog is opened through UiThread.call, and the text comes back to this method, or
        // null on any result other than OK.
        final String text = UiThread.call(() -> {
            final CommentDialog dialog = CommentDialog.forAdd(services.getGitContext().getRepoPath(), uiContext);
            return dialog.open() == CommentDialog.OK ? dialog.getText() : null;
        }, host);
        if (text == null || text.isBlank()) {
            return;
        }
        try {
            final AzureRepositoryApi api = findApi(repoId, uiContext);
            // Only the items returned by this single fetchPullRequests call are searched.
            for (Object item : api.fetchPullRequests(1, null).getItems()) {
                final AzurePullRequest pullRequest = (AzurePullRequest) item;
                if (pullRequest.getRepositoryInfo().getCommit().getId().equals(commitId)) {
                    // The comment is placed on a line only when a path is given and the line is
                    // zero or more; otherwise the location is null.
                    api.addComment(pullRequest.getNumber(), path != null && line >= 0 ? CodeLocation.create(path, line, false) : null, text);
                    return;
                }
            }
            LOG.warn("No pull request of '" + repoId + "' is on commit " + commitId.name() + ".");
        } catch (IOException | GitException e) {
            LOG.error("Adding the comment failed: " + e.getMessage(), e);
        }
    }

    /** The API of the repository through the configured Azure DevOps account of its organization. */
    @NotNull
    private AzureRepositoryApi findApi(@NotNull AzureRepoId repoId, @NotNull UiContext uiContext) throws GitException, IOException {
        for (Object provider : services.getTaskRunner().getAllProviders()) {
            // The first account in provider order whose sites contain the host name's value is
            // used, with the SHA-1 id factory.
            if (provider instanceof AzureAccount account && account.getSites().contains(repoId.getHostName().getValue())) {
                return ApiFactory.createApi(false, services, new RepositoryRef(repoId, account), ObjectIdFactory.SHA1, uiContext).api;
            }
        }
        throw new GitException("No Azure DevOps account is configured for '" + repoId.getDisplayName() + "'.");
    }
}
