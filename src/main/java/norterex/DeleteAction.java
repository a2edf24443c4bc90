/*
 * A labeled command that, when executed, asks the review provider to delete exactly one comment
 * node. It passes along the provider taken from the service context at that moment, not at
 * construction.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes a review comment.
 */
final class DeleteAction extends Command {
    private final PullRequestReviewProvider provider;
    private final ReviewCommentNode node;
    private final ServiceContext context;

    DeleteAction(@NotNull PullRequestReviewProvider provider, @NotNull String label, @NotNull ReviewCommentNode node,
                 @NotNull ServiceContext context) {
        super(label);
        this.provider = provider;
        this.node = node;
        this.context = context;
    }

    @Override
    protected void execute() {
        provider.deleteComments(context.getProvider(), Collections.singletonList(node));
    }
}
