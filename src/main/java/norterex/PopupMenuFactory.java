package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the context menu of a window's toolbar from the commands bound in its key bindings.
 */
final class PopupMenuFactory {
	private PopupMenuFactory () {
	}

	@NotNull
	static PopupMenuProvider create (@NotNull KeyBindings keyBindings, @NotNull OpenRepositoriesController repositoryController) {
		// The bindings are read each time the menu is filled, so the entries follow the bindings
		// as they are at that moment.
		return menu -> {
			for (String location : keyBindings.getLocations ()) {
				menu.fill (keyBindings.getCommand (location));
			}
		};
	}
}
