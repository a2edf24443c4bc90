/*
 * Narrows the entry lists of the base ref table to history entries by casting them.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The ref table of the history view, whose entries are history entries.
 */
final class HistoryTableView extends RefTableView {
    HistoryTableView(@NotNull Object renderer, @NotNull Composite parent) {
        super(renderer, parent);
    }

    @Override
    @NotNull
    @SuppressWarnings("unchecked")
    public List<HistoryEntry> getEntries() {
        // The cast is unchecked, so no element is tested here; an element that is not a
        // HistoryEntry fails with ClassCastException only when a caller reads it.
        return (List<HistoryEntry>) super.getEntries();
    }

    @Override
    @NotNull
    @SuppressWarnings("unchecked")
    public List<HistoryEntry> getSelectedEntries() {
        return (List<HistoryEntry>) super.getSelectedEntries();
    }
}
