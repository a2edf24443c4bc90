package norterex;

/**
 * Runs the creation of a pull (merge) request on the hosted repository in the background.
 */
public interface CreatePullRequestListener extends IsolatedRunner {
}
