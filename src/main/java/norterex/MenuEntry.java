package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry of a menu: a separator or a command; subclasses add their own items to the application menu.
 */
public class MenuEntry {
    final boolean separator;
    @Nullable
    final Command item;

    protected MenuEntry() {
        this(false, null);
    }

    public MenuEntry(boolean separator, @Nullable Command item) {
        this.separator = separator;
        this.item = item;
    }

    protected void execute() {
        if (item != null) {
            item.run();
        }
    }

    protected void onDone() {
    }

    protected void populate(@NotNull Menu menu, int pos) {
        if (separator) {
            new org.eclipse.swt.widgets.MenuItem(menu, org.eclipse.swt.SWT.SEPARATOR, pos);
        } else if (item != null) {
            ButtonFactory.addItem(item, menu, pos);
        }
    }

    /** Adds the entry to the application menu of the system (the one titled with the product name). */
    public void install(@NotNull String appName, @Nullable Object services, @NotNull Display display) {
        final Menu systemMenu = display.getSystemMenu();
        if (systemMenu == null) {
            return;
        }
        int pos = 0;
        for (org.eclipse.swt.widgets.MenuItem menuItem : systemMenu.getItems()) {
            pos++;
            if (menuItem.getID() == org.eclipse.swt.SWT.ID_ABOUT) {
                menuItem.setText("About " + appName);
                menuItem.addListener(org.eclipse.swt.SWT.Selection, e -> execute());
            } else if (menuItem.getID() == org.eclipse.swt.SWT.ID_PREFERENCES) {
                menuItem.addListener(org.eclipse.swt.SWT.Selection, e -> onDone());
                populate(systemMenu, pos);
                return;
            }
        }
    }
}
