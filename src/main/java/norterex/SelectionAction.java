package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A command on the selected rows of a table, e.g. to copy them; it is enabled while it can work on the selection.
 */
abstract class SelectionAction extends Command {
    @NotNull
    private final TableSelection selection;

    protected SelectionAction(@NotNull TableSelection selection) {
        this.selection = selection;
    }

    protected abstract void copy(@NotNull Object object);

    protected boolean canCopy(@NotNull TableSelection selection) {
        return !selection.getItems().isEmpty();
    }

    protected boolean canCopy(@NotNull Object object) {
        return canCopy((TableSelection) object);
    }

    /** Brings the enabled state in line with the current selection. */
    protected void applyDefaults() {
        updateEnabled();
    }

    @Override
    protected boolean hasContent() {
        return canCopy((Object) selection);
    }

    @Override
    protected void execute() {
        copy(selection);
    }
}
