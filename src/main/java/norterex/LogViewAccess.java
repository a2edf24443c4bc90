package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Access to a log window from outside; gives null once the window is closed.
 */
public interface LogViewAccess {
	@Nullable
	LogView getView ();
}
