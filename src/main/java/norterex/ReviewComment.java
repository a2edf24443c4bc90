package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A comment on a line of the changes of a pull request, made in a review.
 */
public interface ReviewComment extends Comment {
    @NotNull
    String getText();
}
