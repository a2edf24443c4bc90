package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.StartRequest;

public final class TrayMenuFactory {
    private TrayMenuFactory() {
    }

    /**
     * Creates the tray icon with a menu to open a repository and to exit; to be called in the UI thread.
     *
     * @param highlightImage the image while the icon is selected (macOS), null for the same image
     * @param exitHandler    ends the application
     */
    @NotNull
    public static TrayMenu create(@NotNull final RepoServices services, @NotNull final Image image, @Nullable final Image highlightImage, @NotNull final Runnable exitHandler) {
        final Display display = Display.getCurrent();
        final Tray tray = display != null ? display.getSystemTray() : null;
        if (tray == null) {
            return new TrayMenu(null, null);
        }

        final TrayItem item = new TrayItem(tray, SWT.NONE);
        item.setImage(image);
        if (highlightImage != null) {
            item.setHighlightImage(highlightImage);
        }

        final Menu menu = new Menu(new Shell(display), SWT.POP_UP);
        final MenuItem open = new MenuItem(menu, SWT.PUSH);
        open.setText("Open Repository...");
        open.addListener(SWT.Selection, event -> services.open(new StartRequest(StartMode.wt, null, null)));
        new MenuItem(menu, SWT.SEPARATOR);
        final MenuItem exit = new MenuItem(menu, SWT.PUSH);
        exit.setText("Exit");
        exit.addListener(SWT.Selection, event -> exitHandler.run());
        return new TrayMenu(item, menu);
    }
}
