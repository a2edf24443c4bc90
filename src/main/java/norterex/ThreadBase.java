package norterex;

/**
 * Base of the review thread states and pull request models that the review view keeps per repository.
 */
public abstract class ThreadBase {
}
