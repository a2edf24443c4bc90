package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The commands of the configured tools in the log window; each runs its tool through the window's action host.
 */
final class LogViewToolsHandler extends ToolsHandler {
	private final LogView view;
	private final CommandRegistry commandRegistry;

	LogViewToolsHandler (@NotNull LogView view, @NotNull CommandRegistry commandRegistry) {
		super (view.appContext.getToolsRegistry ());
		this.view = view;
		this.commandRegistry = commandRegistry;
	}

	@Override
	protected HistoryQueryOperation createItem (@NotNull ToolsItem item) {
		return HistoryQueryOperation.create (item, view.appContext, view.actionHost);
	}

	@Override
	protected void applyItem (@NotNull Command item) {
		((HistoryQueryOperation) item).refresh ();
	}
}
