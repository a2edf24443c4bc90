/*
 * Opens a popup menu, filled by the provider, just under a button.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

/**
 * Drop-down menus of buttons.
 */
final class ButtonMenus {
    private ButtonMenus() {
    }

    /** Shows the provider's menu below the button. */
    static void attach(@NotNull Button button, @NotNull MenuProvider provider) {
        final Rectangle bounds = button.getBounds();
        // The menu opens at the button's bottom-left corner, converted from parent coordinates
        // into display coordinates.
        final Point location = button.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
        PopupMenus.showMenuAt((menu, at) -> provider.fill(menu), location, button);
    }
}
