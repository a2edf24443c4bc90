/*
 * Refresh sink that passes every call straight to the controller's repository refresher, adding no
 * logic of its own: task and command enqueueing, changed-root refreshes, and the busy and
 * file-monitor queries.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ForwardingEventSink implements RefreshSink
{
	final RepositoryController controller;

	ForwardingEventSink(RepositoryController parmController) {
		this.controller = parmController;
	}

	@Override
	public void enqueueCommand ( final @NotNull RepositoryTask parmTask )
	{
		// The refresher is read from the controller on each call rather than cached here, so
		// whichever refresher the controller holds at that moment receives the call.
		this.controller.repositoryRefresher.enqueueCommand(parmTask);
	}

	@Override
	public void enqueueRepositoryCommand ( final @NotNull RepositoryCommand parmCommand )
	{
		this.controller.repositoryRefresher.enqueueRepositoryCommand(parmCommand);
	}

	@Override
	public void refreshChangedRoots ( final @NotNull Job parmJob, final @NotNull RefreshRequest parmRequest )
	{
		this.controller.repositoryRefresher.refreshChangedRoots(parmJob, parmRequest);
	}

	@Override
	public boolean isBusy() {
		return this.controller.repositoryRefresher.isBusy();
	}

	@Override
	public boolean isFileMonitorActive() {
		return this.controller.repositoryRefresher.isFileMonitorActive();
	}

	@Override
	public void enqueueTask ( final @NotNull Task parmEvent )
	{
		this.controller.repositoryRefresher.enqueueTask(parmEvent);
	}
}
