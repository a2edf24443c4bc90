package norterex;

/**
 * What a review session is asked for: the repository's review items to be opened together.
 */
public interface ReviewRequest {
}
