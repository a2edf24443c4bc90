/*
 * Item handler that reacts only to review items whose branch is accepted by a BranchFilter, and
 * forwards each such item's review data to that filter. accepts and dispatch cast the incoming
 * event or object to ReviewItem before delegating, so they assume every event is a review item.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class BranchReviewHandler extends ItemHandler {
    private final BranchFilter branchFilter;

    public BranchReviewHandler(@NotNull ReviewMarkerSource scope, @NotNull ReviewItem initialData, @NotNull ActionEnvironment environment) {
        super(initialData);
        this.branchFilter = new BranchFilter(scope, environment);
        // The filter is assigned before initialize runs, so it is already set for anything
        // initialize triggers.
        this.initialize();
    }

    protected boolean isApplicable(@NotNull ReviewItem item) {
        BranchRef branch = item.getBranch();
        return branch != null && this.branchFilter.matches(branch);
    }

    protected void onItemChanged(@NotNull ReviewItem item) {
        this.branchFilter.handle(item.getReviewData());
    }

    @Override
    protected boolean accepts(@NotNull ItemEvent event) {
        return this.isApplicable((ReviewItem)event);
    }

    @Override
    protected void dispatch(@NotNull Object item) {
        this.onItemChanged((ReviewItem)item);
    }
}
