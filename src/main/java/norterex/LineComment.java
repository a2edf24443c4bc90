package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A comment on a line of the changes of a GitHub pull request.
 */
public interface LineComment extends ReviewComment {
    /** The id of the pending review the comment belongs to; {@code null} once the comment is published. */
    @Nullable
    String getPendingReviewId();
}
