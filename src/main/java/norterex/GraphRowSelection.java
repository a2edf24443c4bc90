package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rows selected in the commit graph, and the one the actions on a single commit work on.
 */
public final class GraphRowSelection {
    @NotNull
    private final List<CommitGraphRow> rows;
    @Nullable
    private final CommitGraphRow focusedRow;

    public GraphRowSelection(@NotNull List<CommitGraphRow> rows, @Nullable CommitGraphRow focusedRow) {
        this.rows = List.copyOf(rows);
        this.focusedRow = focusedRow;
    }

    /** The selected graph nodes whose commits have been read. */
    @NotNull
    public static GraphRowSelection of(@NotNull CommitSelection selection) {
        final List<CommitGraphRow> rows = new ArrayList<>();
        for (CommitChange change : selection.getCommits()) {
            final CommitInfo4 commit = change.getCommitInfo();
            if (commit != null) {
                rows.add(() -> commit);
            }
        }
        return new GraphRowSelection(rows, rows.size() == 1 ? rows.getFirst() : null);
    }

    @NotNull
    public List<CommitGraphRow> getRows() {
        return rows;
    }

    @Nullable
    public CommitGraphRow getFocusedRow() {
        return focusedRow;
    }
}
