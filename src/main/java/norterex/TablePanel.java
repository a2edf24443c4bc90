/*
 * Wraps a multi-select SWT table whose rows are the texts getText gives for a copied item list,
 * and routes the table's events to the panel. Selections go to the selection listeners, a default
 * selection to the default command, key presses to the shortcut commands, and menu requests to a
 * context menu built anew each time. Table row indices match positions in the item list because
 * setItems rebuilds both together.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view of a repository window that shows its items as rows of a table, with selection listeners and a context menu of commands.
 */
abstract class TablePanel<T> {
    @NotNull
    protected final Table table;
    private final List<Runnable> selectionListeners = new ArrayList<>();
    private final List<Command> commands = new ArrayList<>();
    private final List<PopupMenuProvider> menuProviders = new ArrayList<>();
    @NotNull
    private Iterable<Command> shortcuts = List.of();
    @Nullable
    private Command defaultCommand;
    @NotNull
    private List<T> items = List.of();

    protected TablePanel(@NotNull Composite parent) {
        table = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION);
        table.addListener(SWT.Selection, e -> fireSelection());
        // SWT fires this on a double click or Enter; nothing happens while no default command is
        // set.
        table.addListener(SWT.DefaultSelection, e -> {
            if (defaultCommand != null) {
                defaultCommand.run();
            }
        });
        table.addListener(SWT.MenuDetect, e -> showMenu());
        // The first command whose key stroke matches runs and the loop ends, so one key runs at
        // most one command; doit false stops SWT from handling the key further.
        table.addListener(SWT.KeyDown, e -> {
            for (Command command : shortcuts) {
                final KeyStroke keyStroke = command.getKeyStroke();
                if (keyStroke != null && keyStroke.matches(e)) {
                    command.run();
                    e.doit = false;
                    return;
                }
            }
        });
    }

    /** The commands whose key strokes the table handles. */
    public void setCommands(@NotNull Iterable<Command> commands) {
        // Only these commands react to keys; the commands added by addCommand appear only in the
        // context menu.
        shortcuts = commands;
    }

    @NotNull
    protected abstract String getText(@NotNull T item);

    public void setItems(@NotNull List<T> items) {
        this.items = new ArrayList<>(items);
        // Redraw is off while all rows are removed and recreated, so the table is painted once at
        // the end.
        table.setRedraw(false);
        table.removeAll();
        for (T item : this.items) {
            new TableItem(table, SWT.NONE).setText(getText(item));
        }
        table.setRedraw(true);
        PanelContainer.reallocate(table);
    }

    @NotNull
    public List<T> getItems() {
        return items;
    }

    @NotNull
    public List<T> getSelectedItems() {
        final List<T> selected = new ArrayList<>();
        for (int index : table.getSelectionIndices()) {
            // Skips selected indices that lie beyond the item list.
            if (index < items.size()) {
                selected.add(items.get(index));
            }
        }
        return selected;
    }

    protected void fireSelection() {
        // Iterates a copy so a listener may add listeners while it is being notified.
        for (Runnable listener : new ArrayList<>(selectionListeners)) {
            listener.run();
        }
    }

    public void addSelectionListener(@NotNull Runnable listener) {
        selectionListeners.add(listener);
    }

    public void addCommand(@NotNull Command command) {
        commands.add(command);
    }

    public void setDefaultCommand(@Nullable Command command) {
        defaultCommand = command;
    }

    /** Adds entries that are worked out when the context menu opens. */
    public void addMenu(@NotNull PopupMenuProvider provider) {
        menuProviders.add(provider);
    }

    private void showMenu() {
        final Menu menu = new Menu(table);
        final MenuBuilder builder = new MenuBuilder(true, menu);
        // The providers fill the menu first; then each added command has its enabled state updated
        // and is added only if it is visible.
        for (PopupMenuProvider provider : menuProviders) {
            provider.fillMenu(builder);
        }
        for (Command command : commands) {
            command.updateEnabled();
            if (command.isVisible()) {
                builder.add(command);
            }
        }
        // Disposal is deferred with asyncExec because SWT.Hide can arrive before the selection
        // event of the chosen item, which still needs the menu.
        menu.addListener(SWT.Hide, e -> table.getDisplay().asyncExec(menu::dispose));
        menu.setVisible(true);
    }

    @NotNull
    public Control getControl() {
        return table;
    }

    public void setFocus() {
        table.setFocus();
    }

    public void clearSelection() {
        table.deselectAll();
    }

    public void dispose() {
        table.dispose();
    }
}
