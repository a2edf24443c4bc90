/*
 * Reads the dialog's text when the task runs and hands a review comment operation to the
 * provider's task runner, titled "Add Comment". The operation calls the hosting extension's add
 * with the author it supplies, the text, the commit, and the path and line exactly as given, nulls
 * included.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores the review comment that the user wrote in the dialog on a commit, or on a line of one of its files.
 */
final class AddCallback extends BackgroundTask {
    private final PullRequestReviewProvider provider;
    private final CommentModel dialog;
    private final ObjectId commitId;
    @Nullable
    private final Integer line;
    @Nullable
    private final FilePath path;
    private final RepoRef repo;
    private final UiContext uiContext;

    AddCallback(@NotNull PullRequestReviewProvider provider, @NotNull CommentModel dialog, @NotNull ObjectId commitId,
                @Nullable Integer line, @Nullable FilePath path, @NotNull RepoRef repo, @NotNull UiContext uiContext) {
        this.provider = provider;
        this.dialog = dialog;
        this.commitId = commitId;
        this.line = line;
        this.path = path;
        this.repo = repo;
        this.uiContext = uiContext;
    }

    @Override
    protected void execute() {
        // The text is read at execution, not at construction, so the comment holds what the dialog
        // shows when the task runs; the anonymous operation only sees this captured copy.
        final String text = dialog.getText();
        provider.environment.getTaskRunner().runTask(new ReviewCommentOperation(repo, uiContext) {
            @Override
            protected void change(@NotNull HostingExtension extension, @NotNull PersonIdent author) throws GitException {
                // The first argument is always null here; everything else comes from this task's
                // fields and the operation's author.
                extension.add(null, author, text, commitId, path, line);
            }
        }, new TaskOptions("Add Comment"));
    }
}
