package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Callback for repository refresh.
 */
public interface RepositoryRefreshListener {

	/**
	 * Called to refresh a repository; the model node passed in must not be null.
	 */
	void refresh(@NotNull Model node);
}
