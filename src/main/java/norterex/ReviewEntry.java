/*
 * Pairs a review thread with the resolver handed alongside it when review nodes are built.
 */
package norterex;

class ReviewEntry {
    final ReviewThread review;
    final ThreadResolver reviewState;

    protected ReviewEntry(ReviewThread review, ThreadResolver reviewState) {
        this.review = review;
        this.reviewState = reviewState;
    }
}
