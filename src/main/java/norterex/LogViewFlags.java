package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The special handling the log window asks for when it builds a graph: a plain log.
 */
final class LogViewFlags {
	private LogViewFlags () {
	}

	@NotNull
	static LogFlags create () {
		return LogFlags.NONE;
	}
}
