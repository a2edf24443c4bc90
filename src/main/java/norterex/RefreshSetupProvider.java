package norterex;

import java.util.Set;

/**
 * Creates the undo context and refresh operation for a set of paths.
 */
public interface RefreshSetupProvider {

    UndoContext createMonitor();

    RefreshOperation createRefreshOperation(Set paths);

}
