/*
 * Decides which graph columns are shown from display options kept per prefix, and fills a menu
 * with a checkable toggle per column; flipping a toggle stores the choice and then runs each
 * change listener. The graph column is never offered as a toggle and is always kept visible.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The options menu of the log graph: which of its columns are shown.
 */
public final class LogOptionsMenu {
    @NotNull private final String prefix;
    @NotNull private final DisplayOptions displayOptions;
    @NotNull private final List<Runnable> listeners = new ArrayList<>();

    public LogOptionsMenu(@NotNull ViewSettings viewSettings, @NotNull String prefix, @NotNull Preferences preferences,
                          @NotNull DisplayOptions displayOptions) {
        this.prefix = prefix;
        this.displayOptions = displayOptions;
    }

    public void addChangeListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    /** The columns of the given ones that are shown; the graph column always is. */
    @NotNull
    public GraphColumns getVisibleColumns(@NotNull GraphColumns columns) {
        final List<String> visible = new ArrayList<>();
        for (String column : columns.getIds()) {
            // Input order is kept: ids graph, author, date with date hidden give graph, author.
            if (column.equals(GraphColumns.GRAPH) || displayOptions.isColumnShown(prefix, column)) {
                visible.add(column);
            }
        }
        return new GraphColumns(visible);
    }

    public void fill(@NotNull MenuBuilder menu) {
        // Toggles come from the default column set, not from the columns a graph currently has.
        for (String column : GraphColumns.DEFAULT.getIds()) {
            if (!column.equals(GraphColumns.GRAPH)) {
                menu.add(new ColumnToggle(column));
            }
        }
    }

    private final class ColumnToggle extends Command {
        @NotNull private final String column;

        ColumnToggle(@NotNull String column) {
            // The label capitalises the first letter of the id, so author becomes Show Author; the
            // id must not be empty, as charAt(0) would throw.
            super("Show " + Character.toUpperCase(column.charAt(0)) + column.substring(1));
            this.column = column;
            setChecked(displayOptions.isColumnShown(prefix, column));
        }

        @Override
        protected void performAction() {
            final boolean shown = !isChecked();
            displayOptions.setColumnShown(prefix, column, shown);
            setChecked(shown);
            // Listeners run after the option is stored, so they read the new value.
            listeners.forEach(Runnable::run);
        }
    }
}
