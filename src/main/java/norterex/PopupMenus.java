package norterex;

import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * Pops up menus below controls or at display locations; the menu is disposed once it was closed.
 */
public final class PopupMenus {
    private PopupMenus() {
    }

    /** Shows the provider's menu below the control. */
    public static void showMenu(@NotNull Control control, @NotNull PopupMenuProvider provider) {
        final Rectangle bounds = control.getBounds();
        final Point location = control.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
        showMenuAt((menu, at) -> provider.fillMenu(new MenuBuilder(false, menu)), location, control);
    }

    /** Creates a pop-up menu for the control, lets the filler add its items and shows it at the display location. */
    public static void showMenuAt(@NotNull BiConsumer<Menu, Point> filler, @NotNull Point location, @NotNull Control control) {
        final Menu menu = new Menu(control.getShell(), SWT.POP_UP);
        filler.accept(menu, location);
        if (menu.getItemCount() == 0) {
            menu.dispose();
            return;
        }
        menu.addListener(SWT.Hide, event -> Display.getCurrent().asyncExec(menu::dispose));
        menu.setLocation(location);
        menu.setVisible(true);
    }
}
