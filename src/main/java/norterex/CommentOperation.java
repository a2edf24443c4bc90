/*
 * Posts one comment. It builds a draft from the owning action's comment target (its site and
 * context) plus the acting author. It then sends the text through a CommentRequest addressed to
 * the site's owner and repository name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommentOperation extends BaseOperation {
    final String commentText;
    final AddCommentAction owner;

    CommentOperation(AddCommentAction owner, RepoRef repo, UiContext uiContext, String commentText) {
        super(repo, uiContext);
        this.owner = owner;
        this.commentText = commentText;
    }

    @Override
    protected void run(@NotNull GitRepository repository, @NotNull PersonIdent author, @NotNull CommandOutputSink outputSink, @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken, @NotNull UiContext uiContext) throws GitException {
        CommentRequest request = new CommentRequest(repository);
        // The request wraps the repository the operation runs on, while the draft builder is given
        // that repository's inner getRepository value.
        CommentDraftBuilder builder = CommentDraftBuilder.create(this.owner.commentFactory.getSite(), repository.getRepository());
        builder.setContext(this.owner.commentFactory.getContext());
        // The author comes from the run arguments rather than the target, so it reflects whoever
        // executes the operation.
        builder.setAuthor(author);
        request.send(this.owner.commentFactory.getSite().getOwner(), this.owner.commentFactory.getSite().getRepositoryName(), this.commentText, builder.build());
    }
}
