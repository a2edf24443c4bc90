package norterex;

/**
 * The options chosen for completing a git-flow branch.
 */
public interface FinishOptions {
}
