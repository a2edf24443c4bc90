package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Squashes the selected rows of the interactive rebase into one row that keeps the message of the oldest commit.
 */
class SquashAction extends SelectionHandler<RowSelector> {
    @NotNull
    final RebaseInteractivePage rebaseEditor;
    @NotNull
    final ParentControl notifier;

    SquashAction(@NotNull RebaseInteractivePage page, @NotNull RowSelector selection, @NotNull ParentControl table) {
        super(selection);
        this.rebaseEditor = page;
        this.notifier = table;
        table.addSelectionListener(this::updateEnabled);
    }

    @Override
    protected boolean isSelectable(@NotNull RowSelector selection) {
        return selection.getSelectedItems().size() >= 2;
    }

    @Override
    protected void confirmRemoveCommits(@NotNull RowSelector selection) {
        final List<CommitNode2> selected = new ArrayList<>(selection.getSelectedItems());
        final CommitNode2 merged = squash(selected);
        final int index = rebaseEditor.commits.indexOf(selected.getFirst());
        rebaseEditor.commits.removeAll(selected);
        rebaseEditor.commits.add(index, merged);
        notifier.setItems(rebaseEditor.commits, Collections.singletonList(merged));
        rebaseEditor.refreshSquashable(notifier);
    }

    /** Joins rows given top to bottom; the rows are shown newest first, so the oldest comes last. */
    @NotNull
    static CommitNode2 squash(@NotNull List<CommitNode2> rows) {
        final List<CommitNode2> oldestFirst = new ArrayList<>(rows);
        Collections.reverse(oldestFirst);
        return new CommitNode2(oldestFirst, oldestFirst.getFirst().getMessage());
    }
}
