package norterex;

public interface WalkListener extends CancelMonitor {

	/**
	 * Called by {@link TreeWalker4} when a particular change ({@code change}) was detected.
	 */
	void visit(TreeChange2 change) throws GitException;
}
