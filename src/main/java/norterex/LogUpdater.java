package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Works out how the log has to be updated when a new log state comes in.
 */
interface LogUpdater {
  @NotNull
  UpdateSupplier updateForNewLog(LogState state, CancelToken cancelToken);
}
