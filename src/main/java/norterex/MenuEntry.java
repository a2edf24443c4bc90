package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry of a menu: a separator or a command. Installed into the application menu of the system, "About" runs
 * {@link #execute()}, "Preferences" runs {@link #onDone()} and the entry's items follow the latter.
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

    // a plain entry has no preferences to show
    protected void onDone() {
    }

    protected void populate(@NotNull Menu menu, int pos) {
        if (separator) {
            new MenuItem(menu, SWT.SEPARATOR, pos);
        } else if (item != null) {
            ButtonFactory.addItem(item, menu, pos);
        }
    }

    public void install(@NotNull String appName, @Nullable Object services, @NotNull Display display) {
        final Menu systemMenu = display.getSystemMenu();
        if (systemMenu == null) {
            return;
        }
        int pos = 0;
        for (MenuItem menuItem : systemMenu.getItems()) {
            pos++;
            if (menuItem.getID() == SWT.ID_ABOUT) {
                menuItem.setText("About " + appName);
                menuItem.addListener(SWT.Selection, e -> execute());
            } else if (menuItem.getID() == SWT.ID_PREFERENCES) {
                menuItem.addListener(SWT.Selection, e -> onDone());
                populate(systemMenu, pos);
                return;
            }
        }
    }
}
