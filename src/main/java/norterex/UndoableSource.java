/*
 * Creates the undo record for a context, or null when nothing can be undone.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UndoableSource {
    @Nullable Undoable createUndoable(@NotNull UndoContext undoContext);
}
