package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Fills the pop-up menu of a control each time it is shown.
 */
@FunctionalInterface
public interface PopupProvider {
	/**
	 * Called on every showing, so the entries reflect the state at that time.
	 */
	void fill (@NotNull MenuBuilder menu);
}
