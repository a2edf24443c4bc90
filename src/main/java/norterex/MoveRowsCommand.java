package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Moves the selected rows of a list one place up or down, and shows the list again with them still selected.
 */
abstract class MoveRowsCommand extends SelectionHandler<RowSelector> {
    @NotNull
    private final List rows;
    @NotNull
    private final ParentControl table;
    private final int step;

    protected MoveRowsCommand(@NotNull String label, int step, @NotNull List rows, @NotNull RowSelector selection,
                              @NotNull ParentControl table) {
        super(selection);
        this.rows = rows;
        this.table = table;
        this.step = step;
        setText(Translations.translate(label));
        setEnabledUpdater();
        table.addSelectionListener(this::updateEnabled);
    }

    @Override
    protected boolean isSelectable(@NotNull RowSelector selection) {
        if (!super.isSelectable(selection)) {
            return false;
        }
        for (Object row : selection.getSelectedItems()) {
            final int target = rows.indexOf(row) + step;
            if (target < 0 || target >= rows.size()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void confirmRemoveCommits(@NotNull RowSelector selection) {
        final List selected = selection.getSelectedItems();
        // the row nearest to the target side moves first, so that moved rows keep their order
        for (int i = step < 0 ? 0 : rows.size() - 1; i >= 0 && i < rows.size(); i -= step) {
            if (selected.contains(rows.get(i))) {
                Collections.swap(rows, i, i + step);
            }
        }
        table.setItems(rows, selected);
    }
}
