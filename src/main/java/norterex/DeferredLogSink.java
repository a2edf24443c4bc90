/*
 * Passes set and clear messages to a message sink shown in the top half of the panel's control,
 * posting each one asynchronously to the UI thread.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DeferredLogSink implements ValueListener
{
	private final MessageSink sink;
	final ToolPanel panel;
	final RepositoryController controller;

	DeferredLogSink(RepositoryController controller, ToolPanel panel) {
		this.controller = controller;
		this.panel = panel;
		this.sink = new MessageSink();
	}

	@Override
	public void onSet ( final @NotNull String message, final int value )
	{
		UiThread.asyncExec(() -> {
			// The check runs inside the posted task rather than at call time, because the
			// controller may become inactive or closed before the task runs; such messages are
			// dropped.
			if (this.controller.active && !this.controller.closed) {
				this.sink.set(message, value, DisplayArea.TOP_HALF, this.panel.getControl());
			}
		}, this.panel.getControl());
	}

	@Override
	public void onClear ( final @NotNull String message, final int value )
	{
		UiThread.asyncExec(() -> {
			if (this.controller.active && !this.controller.closed) {
				this.sink.clear(message, value, DisplayArea.TOP_HALF, this.panel.getControl());
			}
		}, this.panel.getControl());
	}
}
