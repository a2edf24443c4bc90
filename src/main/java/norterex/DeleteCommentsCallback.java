/*
 * Deletes a set of review comments in one request: change, the hook it overrides from
 * ReviewCommentOperation, maps each selected node to its comment location and hands the whole list
 * to the hosting extension at once.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes review comments.
 */
final class DeleteCommentsCallback extends ReviewCommentOperation {
    private final PullRequestReviewProvider provider;
    private final List comments;

    DeleteCommentsCallback(@NotNull PullRequestReviewProvider provider, @NotNull RepoRef repo, @NotNull UiContext uiContext,
                           @NotNull List comments) {
        super(repo, uiContext);
        this.provider = provider;
        this.comments = comments;
    }

    @Override
    protected void change(@NotNull HostingExtension extension, @NotNull PersonIdent author) throws GitException {
        final List<CommentLocation> ids = new ArrayList<>();
        for (Object comment : comments) {
            // The list is raw, so each element is cast; an element that is not a ReviewCommentNode
            // throws ClassCastException while the ids are collected, before delete is called.
            ids.add(((ReviewCommentNode) comment).getCommentData().getId());
        }
        extension.delete(ids);
    }
}
