/*
 * Saves new text for a review comment. execute reads the dialog's text, then starts a background
 * ReviewCommentOperation whose change step updates the comment with that id, under the author the
 * operation supplies.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Stores the new text that the user gave an own review comment in the dialog.
 */
final class EditCallback extends BackgroundTask {
    private final PullRequestReviewProvider provider;
    private final CommentModel dialog;
    private final RepoRef repo;
    private final UiContext uiContext;
    private final CommentData comment;

    EditCallback(@NotNull PullRequestReviewProvider provider, @NotNull CommentModel dialog, @NotNull RepoRef repo,
                 @NotNull UiContext uiContext, @NotNull CommentData comment) {
        this.provider = provider;
        this.dialog = dialog;
        this.repo = repo;
        this.uiContext = uiContext;
        this.comment = comment;
    }

    @Override
    protected void execute() {
        // The text is read here, before the task is queued, so the operation stores what the
        // dialog held when execute ran, not any later edit.
        final String text = dialog.getText();
        provider.environment.getTaskRunner().runTask(new ReviewCommentOperation(repo, uiContext) {
            @Override
            protected void change(@NotNull HostingExtension extension, @NotNull PersonIdent author) throws GitException {
                extension.update(comment.getId(), author, text);
            }
        }, new TaskOptions("Edit Comment"));
    }
}
