/*
 * Lets the user rewrite the message of a single interactive-rebase row. The action is enabled only
 * while exactly one row is selected. It opens a message dialog, and a MessageUpdateTask applies
 * the dialog's result to that row.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Edits the message of the selected row of the interactive rebase.
 */
final class RebaseEditMessageAction extends SelectionHandler<RowSelector> {
    final RebaseInteractivePage rebaseEditor;
    final ParentControl control;

    RebaseEditMessageAction(@NotNull RebaseInteractivePage rebaseEditor, @NotNull RowSelector selection,
                            @NotNull ParentControl control) {
        super(selection);
        this.rebaseEditor = rebaseEditor;
        this.control = control;
        // Re-checks whether the action is enabled each time the control's selection changes.
        control.addSelectionListener(this::updateEnabled);
    }

    @Override
    protected boolean isSelectable(@NotNull RowSelector selection) {
        return selection.getSelectedItems().size() == 1;
    }

    @Override
    protected void confirmRemoveCommits(@NotNull RowSelector selection) {
        final List selected = selection.getSelectedItems();
        final RebaseRow commit = (RebaseRow) selected.getFirst();
        // The editor starts from the row's current message, and the dialog gets the row's message
        // through a method reference.
        final MessageEditor editor = MessageEditor.create(commit.getMessage(), rebaseEditor.repository, null,
                rebaseEditor.getContext());
        new EditMessageDialog(Translations.translate("Edit Message"), editor, commit::getMessage, rebaseEditor.getContext())
                .run(new MessageUpdateTask(this, commit, editor));
    }
}
