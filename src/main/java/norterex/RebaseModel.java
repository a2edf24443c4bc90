package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Squashes the selected rows of the interactive rebase into one row whose message the user edits first.
 */
final class RebaseModel extends SquashAction {
    RebaseModel(@NotNull RebaseInteractivePage rebaseEditor, @NotNull RowSelector selection, @NotNull ParentControl notifier) {
        super(rebaseEditor, selection, notifier);
    }

    @Override
    protected void confirmRemoveCommits(@NotNull RowSelector selection) {
        final List<CommitNode2> selected = new ArrayList<>(selection.getSelectedItems());
        final int index = rebaseEditor.commits.indexOf(selected.getFirst());
        Collections.reverse(selected);
        final String message = selected.getFirst().getMessage();
        final MessageEditor editor = MessageEditor.create(message, rebaseEditor.repository, null, rebaseEditor.getContext());
        new EditMessageDialog(Translations.translate("Squash"), editor, () -> message, rebaseEditor.getContext())
                .run(new ReplaceGroupAction(this, selected, editor, index));
    }
}
