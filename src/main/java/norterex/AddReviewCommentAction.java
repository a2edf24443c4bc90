/*
 * A command that, when run, passes its commit id, its optional file path and line, and the current
 * model of the selection to the review provider's addComment.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the dialog to add a review comment on a commit, optionally on a file's line.
 */
final class AddReviewCommentAction extends Command {
    @NotNull
    private final PullRequestReviewProvider provider;
    @NotNull
    private final ObjectId commitId;
    @Nullable
    private final FilePath path;
    @Nullable
    private final Integer line;
    @NotNull
    private final CleanSelection selection;

    AddReviewCommentAction(@NotNull PullRequestReviewProvider provider, @NotNull String label, @NotNull ObjectId commitId,
                           @Nullable FilePath path, @Nullable Integer line, @NotNull CleanSelection selection) {
        super(label);
        this.provider = provider;
        this.commitId = commitId;
        this.path = path;
        this.line = line;
        this.selection = selection;
    }

    @Override
    protected void execute() {
        // The selection model is read when the command runs, not when it is built, so it reflects
        // the selection at that moment.
        provider.addComment(commitId, path, line, selection.getModel());
    }
}
