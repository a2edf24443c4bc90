/*
 * Wraps a tray icon that may be absent; with a null item, no listeners are added and setToolTip
 * changes nothing. The constructor wires SWT events on the icon. The default-selection event runs
 * the action stored later by setDefaultAction. A menu-detect gesture shows the popup menu.
 * Disposing the icon also disposes the menu's shell.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TrayItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The icon of the application in the system tray with its menu; without a system tray it shows nothing.
 */
public final class TrayMenu {
    @Nullable private final TrayItem item;
    @Nullable private Runnable defaultAction;

    TrayMenu(@Nullable final TrayItem item, @Nullable final Menu menu) {
        this.item = item;
        if (item != null) {
            // The lambda reads defaultAction only when the event fires, so an action set after
            // construction still applies; until then the event does nothing.
            item.addListener(SWT.DefaultSelection, event -> runDefaultAction());
            if (menu != null) {
                item.addListener(SWT.MenuDetect, event -> menu.setVisible(true));
                // The menu's own shell is freed along with the icon; the isDisposed check avoids
                // calling getShell on a menu that is already gone, which SWT would reject.
                item.addListener(SWT.Dispose, event -> {
                    if (!menu.isDisposed()) {
                        menu.getShell().dispose();
                    }
                });
            }
        }
    }

    public void setToolTip(@NotNull final String toolTip) {
        if (item != null) {
            item.setToolTipText(toolTip);
        }
    }

    public void setDefaultAction(@NotNull final Runnable action) {
        defaultAction = action;
    }

    private void runDefaultAction() {
        if (defaultAction != null) {
            defaultAction.run();
        }
    }
}
