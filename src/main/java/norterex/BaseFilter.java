/*
 * Shows in a table the subset of its items that match a filter field's text, with the matching
 * itself left to filterItems in subclasses. setItems stores a copy of the full list and
 * refreshOwner re-runs the filter when the filter state changes; both push the result into the
 * table through applyFilter, which shows every item when there is no filter text or filtering is
 * off.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Filters the items of a table by the text of a filter field; subclasses decide which items match.
 */
public abstract class BaseFilter extends FilterBase<Object> {
    @NotNull
    private final ParentControl table;
    @NotNull
    private List items = new ArrayList<>();

    protected BaseFilter(@NotNull FilterRoot root, @NotNull ParentControl table, @Nullable FilterPopulator populator) {
        super(root, populator);
        this.table = table;
    }

    public void setHolder(@NotNull FilterField field) {
        setField(field);
    }

    public void setItems(@NotNull List items) {
        // The list is copied, so later changes to the caller's list do not reach the table until
        // setItems is called again.
        this.items = new ArrayList<>(items);
        applyFilter(getFilterText(), isRegex(), isFiltering(), table);
    }

    @Override
    public void refreshOwner(boolean isFiltering) {
        applyFilter(getFilterText(), isRegex(), isFiltering, table);
    }

    protected abstract List filterItems(List items, String filterText, boolean useRegex);

    protected void applyFilter(@Nullable String filterText, boolean useRegex, boolean filtering, @NotNull ParentControl table) {
        // Filter updates can arrive after the table's widget is gone; they are then ignored.
        if (table.getControl().isDisposed()) {
            return;
        }
        table.setItems(filterText == null || !filtering ? items : filterItems(items, filterText, useRegex));
    }

    private boolean isRegex() {
        // Without a filter model the text is matched as plain text, not as a regular expression.
        return getModel() != null && getModel().isRegex();
    }
}
