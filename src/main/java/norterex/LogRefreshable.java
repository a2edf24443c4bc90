package norterex;

import java.nio.file.Path;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A window that refreshes the log of the repository at a path, or of its active repository when the path is null.
 */
public interface LogRefreshable {
	/**
	 * ids name what changed; for example RefreshEvent.ALL means everything.
	 */
	void refresh(boolean force, @NotNull Collection ids, @NotNull RefreshMode refreshMode, @Nullable Path root);
}
