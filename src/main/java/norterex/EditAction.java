/*
 * Command whose execute passes the hosting provider taken from the service context, together with
 * the review comment node, to the review provider's canOpen; all three fields are fixed at
 * construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Edits an own review comment.
 */
final class EditAction extends Command {
    private final PullRequestReviewProvider provider;
    private final ServiceContext context;
    private final ReviewCommentNode node;

    EditAction(@NotNull PullRequestReviewProvider provider, @NotNull String label, @NotNull ServiceContext context,
               @NotNull ReviewCommentNode node) {
        super(label);
        this.provider = provider;
        this.context = context;
        this.node = node;
    }

    @Override
    protected void execute() {
        provider.canOpen(context.getProvider(), node);
    }
}
