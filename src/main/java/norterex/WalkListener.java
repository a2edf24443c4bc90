package norterex;

/**
 * Extends CancelMonitor, so every listener must also implement checkCancelled.
 */
public interface WalkListener extends CancelMonitor {

	/**
	 * Called by {@link TreeDiffWalker} when a particular change ({@code change}) was detected.
	 */
	void visit(TreeDiffEntry change) throws GitException;
}
