/*
 * Wraps an SWT table that shows an ordered list of row objects, rendering each cell by asking a
 * column object for its text. The column is asked through SortableColumnBase painting or, failing
 * that, by reflectively calling a getter with a known name. setItems reads the source collection
 * into the row list, refresh rebuilds the table items from it, and the selection is then restored
 * by row equality. A selection change first updates every command's enabled state and then runs
 * the listeners. Rows and table items are matched by index, so the row list and the table's item
 * count must be kept aligned; refresh does this.
 */
package norterex;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table of rows (any objects) with columns that render the rows' cells, a context menu and commands on the
 * selected rows.
 */
public class ParentControl {
    private final Table table;
    /**
     * Column objects in table-column order: entry c renders table column c, so addColumn appends
     * here and creates the TableColumn together.
     */
    private final List<Object> columns = new ArrayList<>();
    /**
     * The rows shown; entry i is table item i, which is how selection indices are turned back into
     * row objects.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * The collection last given to setItems(Collection); setItems(Collection, Collection) reads it
     * again, so rows added to it since then appear on that call.
     */
    @NotNull
    private Collection source = List.of();
    /**
     * Commands whose enabled state is recomputed on each selection change and when they are added.
     */
    private final List<Command> commands = new ArrayList<>();
    private final List<Runnable> selectionListeners = new ArrayList<>();
    /**
     * May return a Color, used as background only, or a TextStyle; any other result leaves the row
     * with default colors and font.
     */
    @Nullable
    private Function<Object, ?> styleProvider;
    @Nullable
    private Command defaultAction;
    @Nullable
    private Button defaultButton;
    @Nullable
    private PopupMenuProvider popupMenuProvider;
    @Nullable
    private Object stateKey;
    @Nullable
    private Object columnLayout;
    @Nullable
    private Object sorter;
    private Object[] sortKeys = new Object[0];

    public ParentControl(boolean multiSelection, @NotNull Composite parent) {
        table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | (multiSelection ? SWT.MULTI : SWT.SINGLE));
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Commands are updated before listeners run, so listeners see current enabled states;
        // iterating a copy lets a listener add listeners without a
        // ConcurrentModificationException.
        table.addListener(SWT.Selection, event -> {
            for (Command command : commands) {
                command.updateEnabled();
            }
            for (Runnable listener : new ArrayList<>(selectionListeners)) {
                listener.run();
            }
        });
        // A double click or Enter runs defaultAction if set; otherwise the default button is
        // triggered only while enabled, by sending it a synthetic Selection event.
        table.addListener(SWT.DefaultSelection, event -> {
            if (defaultAction != null) {
                defaultAction.run();
            } else if (defaultButton != null && defaultButton.isEnabled()) {
                defaultButton.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
            }
        });
        table.addListener(SWT.MenuDetect, event -> {
            if (popupMenuProvider == null) {
                return;
            }
            // A new menu is built on each request, so the provider fills it for the current
            // selection.
            final Menu menu = new Menu(table);
            popupMenuProvider.fillMenu(new MenuBuilder(false, menu));
            // Disposing through asyncExec rather than in the Hide event keeps the menu alive until
            // events queued behind Hide, such as a chosen item's Selection, have run.
            menu.addListener(SWT.Hide, e -> table.getDisplay().asyncExec(menu::dispose));
            menu.setLocation(event.x, event.y);
            menu.setVisible(true);
        });
    }

    @NotNull
    public Table getControl() {
        return table;
    }

    @NotNull
    public Table getWidget() {
        return table;
    }

    /**
     * Resizable with width SWT.DEFAULT, so the column starts at width 0 and the next refresh packs
     * it to its contents.
     */
    public void addColumn(@NotNull Object column) {
        addColumn(column, true, SWT.DEFAULT);
    }

    /** Adds a column that renders the cells of the rows; a width of SWT.DEFAULT fits the contents. */
    public void addColumn(@NotNull Object column, boolean resizable, int width) {
        columns.add(column);
        final TableColumn tableColumn = new TableColumn(table, SWT.LEFT);
        tableColumn.setText(titleOf(column));
        tableColumn.setResizable(resizable);
        // A new TableColumn has width 0, which refresh treats as unsized and packs; an explicit
        // width here skips that.
        if (width != SWT.DEFAULT) {
            tableColumn.setWidth(width);
        }
        // Refreshing fills the new column's cells for rows already shown.
        refresh();
    }

    public void setColumnWidth(int index, int width) {
        // Indices outside the existing columns are ignored.
        if (index >= 0 && index < table.getColumnCount()) {
            table.getColumn(index).setWidth(width);
        }
    }

    public void setHeaderVisible(boolean visible) {
        table.setHeaderVisible(visible);
    }

    public void setLinesVisible(boolean visible) {
        table.setLinesVisible(visible);
    }

    public void setPreferredSize(@NotNull Point size) {
        // The hints take effect at the parent's next layout.
        final GridData data = layoutData();
        data.widthHint = size.x;
        data.heightHint = size.y;
    }

    /** Makes the table as high as the given number of rows and as wide as given. */
    public void setPreferredSize(int rows, int width) {
        final GridData data = layoutData();
        data.widthHint = width;
        // The height is a whole number of rows plus the header: header 20 and item 18 with rows 5
        // give 20 + 5 * 18 = 110; rows 0 still reserves one row, 38.
        data.heightHint = table.getHeaderHeight() + Math.max(rows, 1) * table.getItemHeight();
    }

    public void setHeightHint(@Nullable Integer height) {
        // Null restores SWT.DEFAULT, so the layout computes the height again.
        layoutData().heightHint = height != null ? height : SWT.DEFAULT;
    }

    public void setStyleProvider(@NotNull Function<Object, ?> styleProvider) {
        this.styleProvider = styleProvider;
    }

    /** The keys by which the rows are sorted; the rows keep the order in which they are given. */
    public void setSortKeys(@NotNull Object[] sortKeys) {
        // Cloned so later changes to the caller's array do not reach this field.
        this.sortKeys = sortKeys.clone();
    }

    public void setSorter(@Nullable Object sorter) {
        this.sorter = sorter;
    }

    /** Where the selection is remembered. */
    public void setStateKey(@Nullable Object stateKey) {
        this.stateKey = stateKey;
    }

    /** Where the widths of the columns are remembered. */
    public void setColumnLayout(@Nullable Object columnLayout) {
        this.columnLayout = columnLayout;
    }

    public void setDefaultButton(@Nullable Button button) {
        this.defaultButton = button;
    }

    /** The action that a double click on a row runs. */
    public void setDefaultButton(@Nullable Command action) {
        setDefaultAction(action);
    }

    public void setDefaultAction(@Nullable Command action) {
        this.defaultAction = action;
    }

    public void addCommand(@NotNull Command command) {
        commands.add(command);
        // Updated at once so the command matches the current selection before the next selection
        // event.
        command.updateEnabled();
    }

    public void setPopupMenuProvider(@Nullable PopupMenuProvider provider) {
        this.popupMenuProvider = provider;
    }

    public void setPopupMenu(@Nullable PopupMenuProvider provider) {
        setPopupMenuProvider(provider);
    }

    public void addSelectionListener(@NotNull Runnable listener) {
        selectionListeners.add(listener);
    }

    @NotNull
    public List getItems() {
        // A copy, so callers cannot change the rows behind the table.
        return new ArrayList<>(items);
    }

    /** Shows the rows of the given collection, which the table reads again when rows of it change. */
    public void setItems(@NotNull Collection newItems) {
        // The selection is read before the source is replaced and then reapplied by equality;
        // selected rows missing from the new collection lose their selection.
        final List selection = getSelectedItems();
        source = newItems;
        setItems(newItems, selection);
    }

    /** Shows the rows again after the given ones changed (new, edited or moved) and selects those given. */
    public void setItems(@NotNull Collection changed, @NotNull Collection selected) {
        // The rows are rebuilt from all of source in its iteration order, not just from the
        // changed ones.
        items.clear();
        items.addAll(source);
        refresh();
        // setSelectedItems fires a Selection event, so commands and listeners follow the new rows.
        setSelectedItems(selected);
    }

    public void setRows(@NotNull List rows) {
        setItems(rows);
    }

    @NotNull
    public List getSelectedItems() {
        final List<Object> result = new ArrayList<>();
        for (int index : table.getSelectionIndices()) {
            // Skips any selected index that has no row in the list.
            if (index < items.size()) {
                result.add(items.get(index));
            }
        }
        return result;
    }

    public int getSelectedCount() {
        return table.getSelectionCount();
    }

    public void setSelectedItems(@NotNull Collection selected) {
        // Matching uses the rows' equals and hashCode, and every equal row is selected: rows [a,
        // b, a] with selected [a] give indices [0, 2].
        final Set<Object> wanted = new HashSet<>(selected);
        final List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (wanted.contains(items.get(i))) {
                indices.add(i);
            }
        }
        // Replaces the whole selection, so an empty result clears it; a Selection event is then
        // sent by hand because SWT's setSelection does not send one.
        table.setSelection(indices.stream().mapToInt(Integer::intValue).toArray());
        table.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
    }

    public void selectRow(int index) {
        // Out-of-range indices are ignored.
        if (index >= 0 && index < items.size()) {
            selectNode(items.get(index));
        }
    }

    public void select(@NotNull Object item) {
        selectNode(item);
    }

    @NotNull
    public Table getTable() {
        return table;
    }

    public void selectNode(@NotNull Object item) {
        setSelectedItems(List.of(item));
        // Scrolls the table so the selected row is visible.
        table.showSelection();
    }

    public void update() {
        refresh();
    }

    /** Renders all rows again. */
    public void refresh() {
        // Returns without touching a disposed table, which would throw an SWTException.
        if (table.isDisposed()) {
            return;
        }
        // Redraw is off during the bulk update, and the finally block turns it back on even if a
        // column or style provider throws.
        table.setRedraw(false);
        try {
            // Grows or trims the table items to the row count so that getItem(i) is valid for each
            // row.
            table.setItemCount(items.size());
            for (int i = 0; i < items.size(); i++) {
                final Object row = items.get(i);
                final TableItem item = table.getItem(i);
                for (int c = 0; c < columns.size(); c++) {
                    item.setText(c, textOf(columns.get(c), row));
                }
                // Background, foreground and font are set on every pass, null included, because a
                // table item keeps its old style when another row moves onto its index.
                final Object style = styleProvider != null ? styleProvider.apply(row) : null;
                final TextStyle text = style instanceof TextStyle textStyle ? textStyle : null;
                item.setBackground(style instanceof Color ? (Color) style : text != null ? text.background : null);
                // With a TableStyle the theme key wins over the plain foreground; the color is
                // looked up for this table's display.
                item.setForeground(text == null ? null : text.themeKey != null ? UiTheme.getColor(text.themeKey, table.getDisplay()) : text.foreground);
                item.setFont(text != null ? text.font : null);
                // The row is also stored on its item for code that works from TableItem objects.
                item.setData(row);
            }
            for (TableColumn column : table.getColumns()) {
                // Only columns still at width 0 are packed, so widths set explicitly or by the
                // user survive later refreshes.
                if (column.getWidth() == 0) {
                    column.pack();
                }
            }
        } finally {
            table.setRedraw(true);
        }
        PanelContainer.reallocate(table);
    }

    private GridData layoutData() {
        // An existing GridData is reused so the hints set by the various setters accumulate;
        // otherwise a fill-both GridData is installed.
        if (table.getLayoutData() instanceof GridData data) {
            return data;
        }
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        table.setLayoutData(data);
        return data;
    }

    /**
     * Sortable columns give their title directly; other columns are tried by reflection, with an
     * empty title when no getter fits.
     */
    @NotNull
    private static String titleOf(@NotNull Object column) {
        if (column instanceof SortableColumnBase<?> sortable) {
            return sortable.getTitle();
        }
        final Object title = invoke(column, null, "getTitle", "getName", "getHeader", "getHeading");
        return title != null ? title.toString() : "";
    }

    // The columns come from several families; each offers the text of a cell by one of these methods.
    @SuppressWarnings("unchecked")
    @NotNull
    private static String textOf(@NotNull Object column, @NotNull Object row) {
        // A sortable column paints into a LogEntry and the segment texts are joined; if that gives
        // an empty string, the reflective getters are tried as well.
        if (column instanceof SortableColumnBase<?> sortable) {
            final LogEntry entry = new LogEntry();
            ((SortableColumnBase<Object>) sortable).paint(row, entry);
            final StringBuilder text = new StringBuilder();
            for (LogEntry.Segment segment : entry.getSegments()) {
                text.append(segment.text());
            }
            if (text.length() > 0) {
                return text.toString();
            }
        }
        final Object text = invoke(column, row, "getText", "format", "getValue", "getLabelText", "getFullName");
        return text != null ? text.toString() : "";
    }

    /**
     * Returns the result of the first declared method that has one of the names and fits the
     * argument, or null if none does.
     */
    @Nullable
    private static Object invoke(@NotNull Object target, @Nullable Object argument, @NotNull String... names) {
        // Searches from the runtime class up to, but excluding, Object, so subclass methods are
        // found before superclass ones; within one class getDeclaredMethods has no fixed order.
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                // Bridge methods are skipped so the compiler-generated overload of a generic
                // override is not picked.
                if (!List.of(names).contains(method.getName()) || method.isBridge()) {
                    continue;
                }
                final Class<?>[] parameters = method.getParameterTypes();
                // Without an argument only no-parameter methods fit; with one, the single
                // parameter type must accept the argument's runtime class, so getText(Object) fits
                // any row and getText(String) only String rows.
                final boolean fits = argument == null ? parameters.length == 0
                                                      : parameters.length == 1 && parameters[0].isInstance(argument);
                if (fits) {
                    try {
                        // setAccessible allows private or package methods; if the first fitting
                        // method throws, null is returned and no later method is tried.
                        method.setAccessible(true);
                        return argument == null ? method.invoke(target) : method.invoke(target, argument);
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }
}
