package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The hook of the graph built for the log window.
 */
final class LogViewTaskHook implements GraphHook {
	LogViewTaskHook (@NotNull LogView view) {
	}
}
