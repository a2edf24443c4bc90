package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Interface to react to changing the context.
 */
public interface ContextOpener {
	/**
	 * Opens the context.
	 *
	 * @param repository the repository of the context
	 * @param context    the context to open
	 */
	void open(@NotNull RepoRef repository, @NotNull ContextRef context);
}
