package norterex;

import org.jetbrains.annotations.NotNull;

class ForwardingEventSink implements RefreshSink
{
	final RepositoryController controller;

	ForwardingEventSink(RepositoryController parmController) {
		this.controller = parmController;
	}

	@Override
	public void runTask ( final @NotNull RepositoryTask parmTask )
	{
		this.controller.actionHandler.runTask(parmTask);
	}

	@Override
	public void runCommand ( final @NotNull RepositoryCommand parmCommand )
	{
		this.controller.actionHandler.runCommand(parmCommand);
	}

	@Override
	public void runJob ( final @NotNull Job parmJob, final @NotNull RefreshRequest parmRequest )
	{
		this.controller.actionHandler.runJob(parmJob, parmRequest);
	}

	@Override
	public boolean canRun() {
		return this.controller.actionHandler.canRun();
	}

	@Override
	public boolean isRunning() {
		return this.controller.actionHandler.isRunning();
	}

	@Override
	public void handleEvent ( final @NotNull RefreshEvent parmEvent )
	{
		this.controller.actionHandler.handleEvent(parmEvent);
	}
}
