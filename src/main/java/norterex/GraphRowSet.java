/*
 * GraphModel over the rows and selection of one paint, built by GraphPanel.prepareRows.
 * getRowCount and getLaneCount return the two ints passed to the constructor, getMaxLane returns
 * the row list's size, and getLinks returns the selection set.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GraphRowSet
implements GraphModel {
    final int startRow;
    final int endRow;
    final List rows;
    final Set selectedRows;

    GraphRowSet(GraphPanel parent, int startRow, int endRow, List rows, Set selectedRows) {
        this.startRow = startRow;
        this.endRow = endRow;
        this.rows = rows;
        this.selectedRows = selectedRows;
    }

    @Override
    public int getRowCount() {
        return this.startRow;
    }

    @Override
    public int getLaneCount() {
        return this.endRow;
    }

    @Override
    public int getMaxLane() {
        return this.rows.size();
    }

    @Override
    @Nullable
    public Linkable getItem(int index) {
        // An index outside the list makes List.get throw rather than return null.
        return (Linkable)this.rows.get(index);
    }

    @Override
    @NotNull
    public Set getLinks() {
        // A null selection set throws IllegalStateException here rather than being returned.
        Set set = this.selectedRows;
        if (set == null) {
            GraphRowSet.reportNull(0);
        }
        return set;
    }

    private static /* synthetic */ void reportNull(int n) {
        String string = String.format("@NotNull method must not return null", new Object[0]);
        throw new IllegalStateException(string);
    }
}
