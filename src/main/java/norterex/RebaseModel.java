/*
 * Squashes two or more selected rows into one. The action is enabled only while at least two rows
 * are selected. It opens an editor prefilled with one row's message, then hands the rows, the
 * editor and the group's position to a ReplaceGroupAction.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Squashes the selected rows of the interactive rebase into one row whose message the user edits first.
 */
final class RebaseModel extends SelectionHandler<RowSelector> {
    @NotNull
    final RebaseInteractivePage rebaseEditor;
    @NotNull
    final ParentControl notifier;

    RebaseModel(@NotNull RebaseInteractivePage rebaseEditor, @NotNull RowSelector selection, @NotNull ParentControl notifier) {
        super(selection);
        this.rebaseEditor = rebaseEditor;
        this.notifier = notifier;
        notifier.addSelectionListener(this::updateEnabled);
    }

    @Override
    protected boolean isSelectable(@NotNull RowSelector selection) {
        return selection.getSelectedItems().size() >= 2;
    }

    @Override
    protected void confirmRemoveCommits(@NotNull RowSelector selection) {
        final List<RebaseRow> selected = new ArrayList<>(selection.getSelectedItems());
        // The position is taken before reversing, from the first selected row, e.g. selected rows
        // [A, B, C] give the index of A.
        final int index = rebaseEditor.commits.indexOf(selected.getFirst());
        // Reversing a copy leaves the selector's list untouched. [A, B, C] becomes [C, B, A], so
        // the message is C's and ReplaceGroupAction gets the rows in that order.
        Collections.reverse(selected);
        final String message = selected.getFirst().getMessage();
        final MessageEditor editor = MessageEditor.create(message, rebaseEditor.repository, null, rebaseEditor.getContext());
        new EditMessageDialog(Translations.translate("Squash"), editor, () -> message, rebaseEditor.getContext())
                .run(new ReplaceGroupAction(this, selected, editor, index));
    }
}
