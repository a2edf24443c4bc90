package norterex;

/**
 * A child of a review node in the review view.
 */
public interface ReviewChild {
}
