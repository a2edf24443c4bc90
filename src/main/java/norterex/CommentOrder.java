/*
 * Compares review comment nodes by their creator's date and, only on a tie, by the full id names
 * as strings, so comments written at the same moment still get a fixed order.
 */
package norterex;

import java.util.Comparator;

/**
 * Orders review comments by the time they were written.
 */
public final class CommentOrder {
    public static final Comparator<ReviewCommentNode> DEFAULT = (first, second) -> {
        final int date = Comparators.compare(first.getCommentData().getCreator().getDate(),
                                             second.getCommentData().getCreator().getDate());
        if (date != 0) {
            return date;
        }
        return first.getCommentData().getId().getName().compareTo(second.getCommentData().getId().getName());
    };

    private CommentOrder() {
    }
}
