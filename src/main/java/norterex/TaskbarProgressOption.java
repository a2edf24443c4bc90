/*
 * Boolean property, defaulting to true, that decides whether status-bar progress is also shown in
 * the taskbar.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class TaskbarProgressOption
  extends @QPropDescB(
  key          = "progress.showInTaskbar",
  desc         = "This option configures whether the status bar's progress also is replicated in the task bar.",
  def          = true ) BooleanProperty
{
}
