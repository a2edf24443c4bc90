/*
 * Forwards the review data of the selected item to a data source, but skips repeated deliveries of
 * equal data.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ReviewHelper {
    private final ReviewDataSource dataSource;
    private final ActionEnvironment environment;
    @Nullable
    private Object current;

    ReviewHelper(@NotNull ReviewDataSource dataSource, @NotNull ActionEnvironment environment) {
        this.dataSource = dataSource;
        this.environment = environment;
    }

    void handle(@NotNull Object reviewData) {
        // current starts as null and reviewData is non-null, so the first call always loads; later
        // data equal by equals is dropped.
        if (Objects.equals(current, reviewData)) {
            return;
        }
        current = reviewData;
        dataSource.load(reviewData, environment);
    }
}
