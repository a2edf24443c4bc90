package norterex;

class ReviewEntry {
    final ReviewThread review;
    final ReviewState reviewState;

    protected ReviewEntry(ReviewThread review, ReviewState reviewState) {
        this.review = review;
        this.reviewState = reviewState;
    }
}
