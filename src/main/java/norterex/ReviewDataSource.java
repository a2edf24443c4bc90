package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the review data of the selected review item, e.g. to show its comments.
 */
public interface ReviewDataSource {
    void load(@NotNull Object reviewData, @NotNull ActionEnvironment environment);
}
