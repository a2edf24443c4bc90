/*
 * Lets a component hand out its LogRootManager, or null if it has none.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface LogRootsProvider extends Component
{
  @Nullable
  public LogRootManager getLogRoots();
}
