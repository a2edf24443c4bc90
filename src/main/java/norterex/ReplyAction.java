/*
 * A labelled command whose execution calls the review provider's isVisible, passing it the
 * context's provider and the comment node.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Replies to a review comment.
 */
final class ReplyAction extends Command {
    private final PullRequestReviewProvider provider;
    private final ServiceContext context;
    private final ReviewCommentNode node;

    ReplyAction(@NotNull PullRequestReviewProvider provider, @NotNull String label, @NotNull ServiceContext context,
                @NotNull ReviewCommentNode node) {
        super(label);
        this.provider = provider;
        this.context = context;
        this.node = node;
    }

    @Override
    protected void execute() {
        provider.isVisible(context.getProvider(), node);
    }
}
