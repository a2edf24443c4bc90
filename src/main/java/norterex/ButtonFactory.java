/*
 * Builds SWT buttons and menu items bound to a Command. Toggle commands get a check style. An
 * update runnable copies the command's state onto the widget; it is registered as the command's
 * change listener and removed again when the widget is disposed, and selecting the widget runs the
 * command. bindAction attaches a plain runnable and keeps no state in step.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * Creates buttons and menu items that show a command: its label and state follow the command, a click runs it.
 */
public final class ButtonFactory {
    private ButtonFactory() {
    }

    @NotNull
    public static Button create(@NotNull Command command, @NotNull Composite parent) {
        final Button button = new Button(parent, command.isToggle() ? SWT.CHECK : SWT.PUSH);
        // The disposal check covers a change fired after the widget is gone; a null label becomes
        // empty text because SWT rejects null text.
        final Runnable update = () -> {
            if (!button.isDisposed()) {
                button.setText(command.getLabel() != null ? command.getLabel() : "");
                // The parent is asked to lay out again because a new label can change the button's
                // width.
                button.requestLayout();
                button.setToolTipText(command.getDescription());
                button.setEnabled(command.isEnabled());
                if (command.isToggle()) {
                    button.setSelection(command.isChecked());
                }
            }
        };
        // Run once first so the widget starts with the command's current state before any change
        // arrives.
        update.run();
        command.addChangeListener(update);
        // Without this the command would keep the listener, and through it the disposed widget,
        // reachable.
        button.addDisposeListener(e -> command.removeChangeListener(update));
        button.addListener(SWT.Selection, e -> command.run());
        return button;
    }

    @NotNull
    public static Button createButton(@NotNull Command command, @NotNull Composite parent) {
        // Delegates to create.
        return create(command, parent);
    }

    /** Runs the action when the button is clicked. */
    public static void bindAction(@NotNull Button button, @NotNull Runnable action) {
        button.addListener(SWT.Selection, e -> action.run());
    }

    /** Inserts an item for the command at the position of the menu. */
    @NotNull
    public static MenuItem addItem(@NotNull Command command, @NotNull Menu menu, int index) {
        // index is the position among the menu's items at which the new item is inserted.
        final MenuItem item = new MenuItem(menu, command.isToggle() ? SWT.CHECK : SWT.PUSH, index);
        final Runnable update = () -> {
            if (!item.isDisposed()) {
                item.setText(command.getLabel() != null ? command.getLabel() : "");
                item.setEnabled(command.isEnabled());
                if (command.isToggle()) {
                    item.setSelection(command.isChecked());
                }
            }
        };
        update.run();
        command.addChangeListener(update);
        item.addDisposeListener(e -> command.removeChangeListener(update));
        item.addListener(SWT.Selection, e -> command.run());
        return item;
    }
}
