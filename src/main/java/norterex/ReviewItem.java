package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A review item of the log, e.g. a pull request: the branch it is on and the review data it carries.
 */
public interface ReviewItem {
    /** The branch the item belongs to, or {@code null} when it has none. */
    @Nullable
    BranchRef getBranch();

    @NotNull
    Object getReviewData();
}
