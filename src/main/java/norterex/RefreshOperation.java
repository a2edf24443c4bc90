package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Applies collected refresh events to a database, with optional undo support.
 */
public interface RefreshOperation {

    @Nullable
    Result execute(Database database, @Nullable Undoable undoable) throws GitException;

    boolean isMonitorActive();

}
