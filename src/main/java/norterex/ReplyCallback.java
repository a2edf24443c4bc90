/*
 * Posts the reply text from a comment dialog as a new review comment tied to a parent comment, run
 * through the provider's task runner as a task named for the reply.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Stores the reply that the user wrote in the dialog to a review comment.
 */
final class ReplyCallback extends BackgroundTask {
    private final PullRequestReviewProvider provider;
    private final CommentModel dialog;
    private final RepoRef repo;
    private final UiContext uiContext;
    private final CommentData parent;

    ReplyCallback(@NotNull PullRequestReviewProvider provider, @NotNull CommentModel dialog, @NotNull RepoRef repo,
                  @NotNull UiContext uiContext, @NotNull CommentData parent) {
        this.provider = provider;
        this.dialog = dialog;
        this.repo = repo;
        this.uiContext = uiContext;
        this.parent = parent;
    }

    @Override
    protected void execute() {
        // The text is read once, before the task is queued, so the task sends what the dialog held
        // when execute ran.
        final String text = dialog.getText();
        provider.environment.getTaskRunner().runTask(new ReviewCommentOperation(repo, uiContext) {
            @Override
            protected void change(@NotNull HostingExtension extension, @NotNull PersonIdent author) throws GitException {
                // Passes the parent's id together with its anchor commit, file path and line.
                extension.add(parent.getId(), author, text, parent.getAnchor().getCommitId(), parent.getFilePath(), parent.getLine());
            }
        }, new TaskOptions("Reply to Comment"));
    }
}
