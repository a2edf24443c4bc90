/*
 * A labelled button whose press builds a new menu from the current provider each time, places it
 * under the button and disposes it after it hides.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A push button that drops down a menu of commands below itself when it is pressed.
 */
final class MenuButton {
    @NotNull
    private final String label;
    /**
     * May be set or cleared at any time; a press while it is null does nothing.
     */
    @Nullable
    private PopupMenuProvider menuProvider;

    MenuButton(@NotNull String label) {
        this.label = label;
    }

    public void setMenuProvider(@Nullable PopupMenuProvider menuProvider) {
        this.menuProvider = menuProvider;
    }

    @NotNull
    public Button create(@NotNull Composite parent) {
        final Button button = new Button(parent, SWT.PUSH);
        // The label is translated and gets a down-pointing triangle appended to mark the
        // drop-down.
        button.setText(Translations.translate(label) + " \u25BE");
        button.addListener(SWT.Selection, event -> {
            if (menuProvider == null) {
                return;
            }
            final Menu menu = new Menu(button);
            menuProvider.fillMenu(new MenuBuilder(false, menu));
            // Each press makes a fresh menu, so it is disposed once hidden, deferred to a later
            // turn of the event loop rather than inside its own Hide event.
            menu.addListener(SWT.Hide, e -> button.getDisplay().asyncExec(menu::dispose));
            final Rectangle bounds = button.getBounds();
            // Bounds are relative to the parent, so the parent converts the button's bottom-left
            // corner to display coordinates.
            menu.setLocation(button.getParent().toDisplay(bounds.x, bounds.y + bounds.height));
            menu.setVisible(true);
        });
        return button;
    }
}
