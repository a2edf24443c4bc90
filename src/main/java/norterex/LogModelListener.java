package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the outcome of a log load: state, pending target, working-tree model or error.
 */
public interface LogModelListener {

    void setModel(@NotNull LogSource source, @NotNull LogTarget target, @Nullable LogState state, @Nullable PendingTarget model, @Nullable Model wtModel, @Nullable GitException error);

}
