/*
 * On a model note, refreshes everything through the controller; message text goes to the
 * controller's host adapter with the value 3.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Handles model events: refreshes the controller and reports messages.
 */
class ModelEventHandler implements AiNotesReporter
{
	final RepositoryController controller;

	ModelEventHandler(RepositoryController controller) {
		this.controller = controller;
	}

	@Override
	public void onNote ( final @NotNull Model model )
	{
		this.controller.refreshAll();
	}

	@Override
	public void onMessage ( final @NotNull String message )
	{
		this.controller.hostAdapter.onSet(message, 3);
	}
}
