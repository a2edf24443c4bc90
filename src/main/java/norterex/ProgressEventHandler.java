/*
 * Hands each progress event's source and data to the controller's state synchronizer, leaving that
 * call's remaining three arguments null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Delegates progress events to the state synchronizer.
 */
class ProgressEventHandler implements ProgressEventListener
{
	final RepositoryController controller;

	ProgressEventHandler(RepositoryController parmController) {
		controller = parmController;
	}

	@Override
	public void onEvent(final @NotNull ProgressEvent parmEvent) {
		// If an event's source is not a ProgressSource, the cast throws ClassCastException.
		controller.stateSync.update((ProgressSource) parmEvent.getSource(), parmEvent.getData(), null, null, null);
	}
}
