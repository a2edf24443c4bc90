/*
 * Background task that reads the typed comment text from the comment model and hands it, with the
 * repository and UI context, to a CommentOperation run by the provider's task runner under the
 * label "Add Comment".
 */
package norterex;

class AddCommentAction extends BackgroundTask {
    final CommentModel view;
    final RepoRef repo;
    final UiContext selection;
    final CommitCommentTarget commentFactory;
    final PullRequestReviewProvider scope;

    AddCommentAction(PullRequestReviewProvider scope, CommentModel view, RepoRef repo, UiContext selection, CommitCommentTarget commentFactory) {
        this.scope = scope;
        this.view = view;
        this.repo = repo;
        this.selection = selection;
        this.commentFactory = commentFactory;
    }

    @Override
    protected void execute() {
        // The text is captured here, before the operation runs, so later edits in the view do not
        // change what is sent.
        String text = this.view.getText();
        this.scope.environment.getTaskRunner().runTask(new CommentOperation(this, this.repo, this.selection, text), new TaskOptions("Add Comment"));
    }
}
