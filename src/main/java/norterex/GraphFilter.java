package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Filters the rows of the commit graph by a text found in one of the columns the options name.
 */
final class GraphFilter {
    @NotNull private final LogModel model;
    @NotNull private final DiagramOptions options;

    GraphFilter(@NotNull LogModel model, @NotNull DiagramOptions options) {
        this.model = model;
        this.options = options;
    }

    void setFilter(@Nullable FilterSpec filter) {
        if (filter == null || filter.isEmpty()) {
            model.setRowFilter(null);
            return;
        }
        model.setRowFilter(commit -> options.getColumns().getIds().stream()
            .anyMatch(column -> filter.matches(GraphColumns.textOf(column, commit))));
    }
}
