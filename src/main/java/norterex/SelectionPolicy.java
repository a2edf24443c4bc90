package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Whether the log graph shows rows for the working tree and the index, and when it keeps them.
 * {@link #DEFAULT} shows none, e.g. for read-only repositories.
 */
public class SelectionPolicy {
	public static final SelectionPolicy DEFAULT = new SelectionPolicy(false, WtIndexMode.ondemand);

	private final boolean workingTreeRows;
	@NotNull
	private final WtIndexMode mode;

	public SelectionPolicy(boolean workingTreeRows, @NotNull WtIndexMode mode) {
		this.workingTreeRows = workingTreeRows;
		this.mode = mode;
	}

	/** With the mode the log preferences tell, as the working tree and index controller reads it. */
	public SelectionPolicy(boolean workingTreeRows, @NotNull Preferences options) {
		this(workingTreeRows, options.getBoolean("log.wtIndex.onDemand", true) ? WtIndexMode.ondemand : WtIndexMode.permanent);
	}

	@NotNull
	public WtIndexMode getMode() {
		return mode;
	}
}
