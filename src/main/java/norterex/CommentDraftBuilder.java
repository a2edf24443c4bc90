/*
 * Collects the commit, file and author of a new review comment and checks them before they become
 * a Draft. Callers create the builder, set both context and author, then call build. build fails
 * if either value is still unset, or if the commit is not in the pooled repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects what a new review comment is made on and by whom, for a {@link CommentRequest}.
 */
final class CommentDraftBuilder {
    @NotNull
    private final RepoSettings site;
    @NotNull
    private final PooledRepository repository;
    /**
     * Stays null until setContext is called; build refuses to run without it.
     */
    @Nullable
    private CommentContext context;
    @Nullable
    private PersonIdent author;

    private CommentDraftBuilder(@NotNull RepoSettings site, @NotNull PooledRepository repository) {
        this.site = site;
        this.repository = repository;
    }

    @NotNull
    static CommentDraftBuilder create(@NotNull RepoSettings site, @NotNull PooledRepository repository) {
        return new CommentDraftBuilder(site, repository);
    }

    void setContext(@NotNull CommentContext context) {
        this.context = context;
    }

    void setAuthor(@NotNull PersonIdent author) {
        this.author = author;
    }

    @NotNull
    Draft build() throws GitException {
        // Both setters must have been called before build, whatever their order.
        Assertions.check(context != null && author != null, "Comment context and author must be set.");
        // This rejects a commit the local repository lacks before any comment is stored against
        // it.
        if (!repository.getRepository().hasObject(context.getCommitId())) {
            throw new GitException("Can't comment on " + context.getCommitId().name() + ": the commit is not in the repository.");
        }
        return new Draft(site, context, author);
    }

    /**
     * This is what CommentRequest.send consumes; its site must match the owner and name given
     * there.
     */
    record Draft(@NotNull RepoSettings site, @NotNull CommentContext context, @NotNull PersonIdent author) {
    }
}
