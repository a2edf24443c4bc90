package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the log window's location actions work with: the commit formatter, the file filter of the files tab, the
 * display options and fonts, and the runners that open and refresh.
 */
final class LogViewLocation {
	final Object commitFormatter;
	final StringBuilder fileFilter;
	final Object displayOptions;
	final Object fonts;
	final UiContext uiContext;
	final LogRefreshWorker refreshWorker;
	final CommandEnvironment environment;
	final Object fileOpener;
	final UiExecutor uiExecutor;

	LogViewLocation (@NotNull Object commitFormatter, @NotNull StringBuilder fileFilter, Object displayOptions, Object fonts,
	                 @NotNull UiContext uiContext, @NotNull LogRefreshWorker refreshWorker, @NotNull CommandEnvironment environment,
	                 Object fileOpener, @NotNull UiExecutor uiExecutor) {
		this.commitFormatter = commitFormatter;
		this.fileFilter = fileFilter;
		this.displayOptions = displayOptions;
		this.fonts = fonts;
		this.uiContext = uiContext;
		this.refreshWorker = refreshWorker;
		this.environment = environment;
		this.fileOpener = fileOpener;
		this.uiExecutor = uiExecutor;
	}
}
