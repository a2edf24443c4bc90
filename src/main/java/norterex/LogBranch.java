package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A branch as the log window shows it.
 */
public interface LogBranch {
	@NotNull
	String getName();
}
