/*
 * Fills a pop-up menu from the request's provider, can mark its first item as default, and shows
 * it at the location through PopupMenus.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Shows the popup menu of a request at a display location.
 */
final class PopupHelper {
	private PopupHelper() {
	}

	static void show(@NotNull PopupRequest request, @NotNull Point location, @NotNull Control control) {
		PopupMenus.showMenuAt((menu, at) -> {
			request.provider().fillMenu(new MenuBuilder(request.hideDisabled(), menu));
			// Guarded by the item count because getItem(0) fails on an empty menu, which
			// PopupMenus then disposes without showing.
			if (request.defaultFirst() && menu.getItemCount() > 0) {
				menu.setDefaultItem(menu.getItem(0));
			}
		}, location, control);
	}
}
