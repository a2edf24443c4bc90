package norterex;

/**
 * The options chosen for finishing a git-flow branch.
 */
public interface FinishBranchOptions {
}
