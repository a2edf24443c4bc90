package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The hosted repository and the commit and file that new review comments are made on.
 */
final class CommitCommentTarget {
    @NotNull
    private final RepoSettings site;
    @NotNull
    private final CommentContext context;

    CommitCommentTarget(@NotNull RepoSettings site, @NotNull CommentContext context) {
        this.site = site;
        this.context = context;
    }

    @NotNull
    RepoSettings getSite() {
        return site;
    }

    @NotNull
    CommentContext getContext() {
        return context;
    }
}
