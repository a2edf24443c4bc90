package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Moves the selected rows one place up.
 */
final class MoveUpCommand extends MoveRowsCommand {
    MoveUpCommand(@NotNull List rows, @NotNull RowSelector selection, @NotNull ParentControl table) {
        super("Move Up", -1, rows, selection, table);
    }
}
