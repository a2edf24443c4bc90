/*
 * Completion callback that forwards node handling, the result sink and error handling to the
 * controller's cloner, while the base class runs the shared completion flow.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ForwardingTaskCallback extends TaskCompletionCallback
{
	final RepositoryController controller;

	/**
	 * Two controllers are taken: the first supplies the cloner that calls are forwarded to, and
	 * the second goes to the base class for the phase checks.
	 */
	ForwardingTaskCallback(RepositoryController parmController, RepositoryPhase parmPhase, Runnable parmRunnable, RepositoryController thisController) {
		super(parmPhase, parmRunnable, thisController);
		this.controller = parmController;
	}

	@Override
	public void handleNode(ProgressNode parmNode) {
		this.controller.cloner.handleNode(parmNode);
	}

	@Override
	public TaskResultSink getResultSink()
	{
		return this.controller.cloner.getResultSink();
	}

	@Override
	protected void handleError(final @NotNull GitException parmException) {
		this.controller.cloner.handleError(parmException);
	}
}
