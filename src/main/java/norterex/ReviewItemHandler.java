/*
 * Item handler that accepts any review item that has a branch and passes its review data to a
 * ReviewHelper built from the data source and environment. No further branch test applies.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ReviewItemHandler extends ItemHandler {
    private final ReviewHelper reviewHelper;

    public ReviewItemHandler(@NotNull ReviewDataSource dataSource, @NotNull ReviewItem initialData, @NotNull ActionEnvironment environment) {
        super(initialData);
        this.reviewHelper = new ReviewHelper(dataSource, environment);
        this.initialize();
    }

    protected boolean isApplicable(@NotNull ReviewItem item) {
        return item.getBranch() != null;
    }

    protected void onItemChanged(@NotNull ReviewItem item) {
        this.reviewHelper.handle(item.getReviewData());
    }

    @Override
    protected boolean accepts(@NotNull ItemEvent event) {
        // The cast assumes every event reaching this handler is a ReviewItem.
        return this.isApplicable((ReviewItem)event);
    }

    @Override
    protected void dispatch(@NotNull Object item) {
        this.onItemChanged((ReviewItem)item);
    }
}
