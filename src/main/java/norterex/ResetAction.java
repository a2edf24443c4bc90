package norterex;

/**
 * Resets the state of a window and loads it anew, e.g. after an action changed the repository.
 */
@FunctionalInterface
public interface ResetAction extends Runnable {
}
