/*
 * Wraps a single-column table whose rows a renderer draws, and adds a centered placeholder text, a
 * context menu built from several sources, a default-selection action and selection listeners. The
 * setters only store fields, and initialize installs the SWT listeners that read those fields each
 * time an event fires. So initialize must run once for the menu, the default action and the
 * placeholder to work, and setters may still follow it. The loading and contentVisible flags
 * decide whether the placeholder is painted: setEntries resets both, beginInitialLoad turns
 * loading on, and showEmpty hides the content.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A one-column table of refs (or reflog entries) drawn by a renderer; shows a message while it has no entries.
 */
public class RefTableView {
    private final ParentControl table;
    private final List<Command> actions = new ArrayList<>();
    private final List<Runnable> refreshListeners = new ArrayList<>();
    @NotNull
    private Supplier<String> emptyMessage = () -> "";
    private boolean loading;
    private boolean contentVisible = true;
    @Nullable
    private Runnable defaultAction;
    @Nullable
    private PopupMenuProvider menuProvider;
    @NotNull
    private Collection additionalActions = List.of();

    public RefTableView(@NotNull Object renderer, @NotNull Composite parent) {
        table = new ParentControl(true, parent);
        table.addColumn(renderer, true, SWT.DEFAULT);
        table.setHeaderVisible(false);
        table.addSelectionListener(() -> {
            // Iterates a copy, so a listener can add listeners while it runs without a
            // ConcurrentModificationException.
            for (Runnable listener : new ArrayList<>(refreshListeners)) {
                listener.run();
            }
        });
    }

    /** Hooks up the menu, the default action and the painting of the empty message. */
    public void initialize() {
        final Table swtTable = table.getTable();
        swtTable.addListener(SWT.Paint, event -> {
            // When entries are shown, the table is left as it is; the placeholder is painted only
            // over an empty or hidden table.
            if (!table.getItems().isEmpty() && contentVisible) {
                return;
            }
            // The loading text wins over the empty message; an empty or null text paints nothing.
            final String text = loading ? "Loading..." : emptyMessage.get();
            if (text == null || text.isEmpty()) {
                return;
            }
            final GC gc = event.gc;
            final Rectangle area = swtTable.getClientArea();
            final Point extent = gc.textExtent(text);
            gc.setForeground(swtTable.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DISABLED_FOREGROUND));
            // Centered in the client area and clamped at zero: text 250 pixels wide in a 200-pixel
            // area starts at the left edge rather than 25 pixels before it.
            gc.drawText(text, area.x + Math.max(0, (area.width - extent.x) / 2), area.y + Math.max(0, (area.height - extent.y) / 2), true);
        });
        table.setPopupMenuProvider(menu -> {
            // Each time this callback runs, every action's enabled state is updated before the
            // action is added.
            for (Command action : actions) {
                action.updateEnabled();
                menu.add(action);
            }
            if (menuProvider != null) {
                // The separator goes in only when the view's own actions come before the
                // provider's items.
                if (!actions.isEmpty()) {
                    menu.addSeparator();
                }
                menuProvider.fillMenu(menu);
            }
            for (Object action : additionalActions) {
                // The collection is untyped, so elements that are not commands are skipped.
                if (action instanceof Command command) {
                    menu.add(command);
                }
            }
        });
        swtTable.addListener(SWT.DefaultSelection, event -> {
            if (defaultAction != null) {
                defaultAction.run();
            }
        });
    }

    @NotNull
    public Table getControl() {
        return table.getTable();
    }

    @NotNull
    public ParentControl getViewer() {
        return table;
    }

    @NotNull
    public ParentControl getParentControl() {
        return table;
    }

    public void setEmptyText(@NotNull Supplier<String> message) {
        this.emptyMessage = message;
    }

    public void setEmptyMessage(@NotNull Supplier<String> message) {
        setEmptyText(message);
    }

    public void addMenuItem(@NotNull Command action) {
        actions.add(action);
    }

    public void addAction(@NotNull Command action) {
        addMenuItem(action);
    }

    public void setPopupMenuProvider(@Nullable PopupMenuProvider provider) {
        this.menuProvider = provider;
    }

    public void setMenuProvider(@Nullable PopupMenuProvider provider) {
        setPopupMenuProvider(provider);
    }

    /** Further commands shown at the end of the context menu. */
    public void setAdditionalActions(@NotNull Collection actions) {
        // Copied, so later changes to the caller's collection do not alter the menu; List.copyOf
        // throws on null elements.
        this.additionalActions = List.copyOf(actions);
    }

    public void setDefaultAction(@Nullable Runnable action) {
        this.defaultAction = action;
    }

    public void setUpdateListener(@NotNull Runnable listener) {
        addRefreshListener(listener);
    }

    /** Is told when the selection changed. */
    public void addRefreshListener(@NotNull Runnable listener) {
        refreshListeners.add(listener);
    }

    @NotNull
    public List getEntries() {
        return table.getItems();
    }

    @NotNull
    @SuppressWarnings("unchecked")
    public List<RefNode> getNodes() {
        // Unchecked: it holds only as long as the items that were set are RefNode instances.
        return (List<RefNode>) getEntries();
    }

    @NotNull
    public List getSelectedEntries() {
        return table.getSelectedItems();
    }

    @NotNull
    public List getSelection() {
        return getSelectedEntries();
    }

    @NotNull
    public List getSelectedNodes() {
        return getSelectedEntries();
    }

    public int getSelectionCount() {
        return table.getSelectedCount();
    }

    public void setSelection(@NotNull Collection selection) {
        table.setSelectedItems(selection);
    }

    /** Shows the entries and selects the given ones. */
    public void setEntries(@NotNull List entries, @NotNull Set selection) {
        // Resets both placeholder flags so that a table that was loading or hidden shows the new
        // entries; the redraw then repaints it.
        loading = false;
        contentVisible = true;
        table.setItems(entries);
        table.setSelectedItems(selection);
        table.getTable().redraw();
    }

    public void setNodesAndSelection(@NotNull List nodes, @NotNull Set selection) {
        setEntries(nodes, selection);
    }

    /** The table shows all of its entries; filtering happens before they are set. */
    public boolean isFiltered() {
        return false;
    }

    public boolean hasFocus() {
        return table.getTable().isFocusControl();
    }

    public void reveal() {
        table.getTable().showSelection();
    }

    public void clear() {
        // Only the items are removed; the loading and visibility flags are left for the caller to
        // set.
        table.setItems(List.of());
        table.getTable().redraw();
    }

    /** Shows that the entries are being loaded until they are set. */
    public void beginInitialLoad() {
        // Set before clear, so the repaint that clear requests already shows the loading text.
        loading = true;
        clear();
    }

    /** Hides the entries and shows the empty message instead. */
    public void showEmpty() {
        loading = false;
        // While contentVisible is off, the placeholder is painted even over entries put into the
        // table directly, until showContent or setEntries is called.
        contentVisible = false;
        clear();
    }

    public void showContent() {
        contentVisible = true;
        // Only the flag changes; the entries must already be in the table.
        table.getTable().redraw();
    }

    public void refresh() {
        table.refresh();
    }

    public void reload() {
        refresh();
    }
}
