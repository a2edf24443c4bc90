package norterex;

/**
 * Listener that is notified when the context changes.
 */
public interface ContextListener {

	/**
	 * Called after every change of the context. It carries no details of what changed.
	 */
	void contextChanged();

}
