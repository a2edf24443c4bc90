package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Callback interface for model change notifications.
 */
public interface ChangeListener
{
	/**
	 * Called when the model or graph has changed.
	 *
	 * @param model  the updated repository model
	 * @param scope  the scope of the change (identifies modified nodes and mode)
	 * @param force  whether a forced update was requested
	 * @param silent whether the update should happen silently
	 */
	void notifyChanged (@NotNull RepositoryModel model, @NotNull RefreshScope scope, boolean force, boolean silent);
}
