/*
 * Callback contract for running an action on a log entry, with a separate enabled check.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ActionHandler {

  boolean isEnabled();

  void perform(@NotNull LogEntry entry);

}
