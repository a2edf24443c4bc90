package norterex;

/**
 * A branch as the review items and workflow runs refer to it; {@link Branch} is its implementation.
 */
public interface BranchRef {
}
