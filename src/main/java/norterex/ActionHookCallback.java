package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The control a menu hook opens its menus on, with the application and an optional owner of the menu.
 */
final class ActionHookCallback {
	final Control control;
	final Object appContext;
	@Nullable final Object owner;

	ActionHookCallback (@NotNull Control control, @NotNull Object appContext, @Nullable Object owner) {
		this.control = control;
		this.appContext = appContext;
		this.owner = owner;
	}
}
