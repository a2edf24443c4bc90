package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Moves the selected rows one place down.
 */
final class MoveDownCommand extends MoveRowsCommand {
    MoveDownCommand(@NotNull List rows, @NotNull RowSelector selection, @NotNull ParentControl table) {
        super("Move Down", 1, rows, selection, table);
    }
}
