package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A command that works on the selected rows of a table; it is enabled while its rows are selectable.
 */
abstract class SelectionHandler<T extends RowSelector> extends Command {
    @NotNull
    private final T selection;

    protected SelectionHandler(@NotNull T selection) {
        this.selection = selection;
    }

    /** Whether the command can work on the selection; by default when some row is selected. */
    protected boolean isSelectable(@NotNull T selection) {
        final List selected = selection.getSelectedItems();
        return !selected.isEmpty();
    }

    /** Does the command's work on the selected rows. */
    protected abstract void confirmRemoveCommits(@NotNull T selection);

    /** Makes the enabled state follow the selection. */
    public void setEnabledUpdater() {
        setMode(UpdateMode.auto);
        updateEnabled();
    }

    @Override
    protected boolean isActionEnabled() {
        return isSelectable(selection);
    }

    @Override
    protected void performAction() {
        if (isSelectable(selection)) {
            confirmRemoveCommits(selection);
        }
    }
}
