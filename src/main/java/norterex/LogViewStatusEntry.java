package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The state of a node of the log window's tree that stands for one repository: the target it shows.
 */
public final class LogViewStatusEntry implements LogViewStatus {
	@NotNull
	private final LogTarget target;

	public LogViewStatusEntry (@NotNull LogTarget target) {
		this.target = target;
	}

	@NotNull
	public LogTarget getTarget () {
		return target;
	}
}
