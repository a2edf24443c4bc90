package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The log window's context menu hook: the timing of its loads goes to the window's command log.
 */
final class LogViewContextMenu implements LogContextMenu {
	private final LogView view;
	private final Object appContext;

	LogViewContextMenu (@NotNull LogView view, @NotNull Object appContext) {
		this.view = view;
		this.appContext = appContext;
	}

	@Override
	public void logStat (@NotNull String message) {
		LogView.COMMAND_LOG.info (message);
	}
}
