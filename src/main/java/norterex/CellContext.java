package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a cell is rendered: the rows it is nested in, which the cell can look up by their type.
 */
public interface CellContext {
    /** The nearest enclosing row of the type, null when there is none. */
    @Nullable
    <T> T find(@NotNull Class<T> type);
}
