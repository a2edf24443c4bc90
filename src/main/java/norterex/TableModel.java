package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The rows of a table view, one per line of text.
 */
public final class TableModel {
    @NotNull
    private final List<String> lines;

    public TableModel(@NotNull List<String> lines) {
        this.lines = lines;
    }

    public int getRowCount() {
        return lines.size();
    }

    @NotNull
    public Row getRow(int index) {
        return new Row(new ContentItem(lines.get(index)));
    }
}
