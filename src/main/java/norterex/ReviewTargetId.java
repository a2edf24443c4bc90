package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies the commit that a review target belongs to.
 */
public interface ReviewTargetId {
    @NotNull
    ObjectId getCommitId();
}
