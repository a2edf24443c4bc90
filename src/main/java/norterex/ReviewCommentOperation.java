/*
 * Base of operations that change the stored review comments of a repository. run looks up the
 * hosting extension of the opened repository and throws a GitException when there is none. Only
 * after that does it hand the extension and the author to the subclass's change method.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Changes the stored review comments of a repository in the name of the configured Git user.
 */
abstract class ReviewCommentOperation extends BaseOperation {
    ReviewCommentOperation(@NotNull RepoRef repo, @NotNull UiContext uiContext) {
        super(repo, uiContext);
    }

    protected abstract void change(@NotNull HostingExtension extension, @NotNull PersonIdent author) throws GitException;

    @Override
    protected void run(@NotNull GitRepository repository, @NotNull PersonIdent author, @NotNull CommandOutputSink outputSink,
                       @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken,
                       @NotNull UiContext uiContext) throws GitException {
        final HostingExtension extension = HostingReviews.getExtension(repository.openHandle().getRepository());
        // Without an extension, change is never called, so subclasses can rely on a non-null
        // extension.
        if (extension == null) {
            throw new GitException("Review comments can't be stored in this repository.");
        }
        change(extension, author);
    }
}
