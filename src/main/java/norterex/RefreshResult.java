package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What a set of changed files means for a repository: changes of its Git directory, of the parts shared by its
 * worktrees, and the changed paths of its working tree.
 */
public final class RefreshResult {
    private final boolean localChanges;
    private final boolean commonChanges;
    @NotNull private final Set<RefreshEvent> paths;

    public RefreshResult(boolean localChanges, boolean commonChanges, @NotNull Set<RefreshEvent> paths) {
        this.localChanges = localChanges;
        this.commonChanges = commonChanges;
        this.paths = paths;
    }

    public boolean hasLocalChanges() {
        return localChanges;
    }

    public boolean hasCommonChanges() {
        return commonChanges;
    }

    /**
     * @param withFiles   whether to include the changed paths that are not to be refreshed recursively
     * @param withParents whether to include the parent directories of the changed paths too
     */
    @NotNull
    public Set<RefreshEvent> getPaths(boolean withFiles, boolean withParents) {
        final Set<RefreshEvent> result = new HashSet<>();
        for (RefreshEvent event : paths) {
            if (!withFiles && event.getMode() != AccessMode.RECURSIVE) {
                continue;
            }
            result.add(event);
            if (withParents) {
                for (ContextRef parent = event.getPath().getParent(); parent != null; parent = parent.getParent()) {
                    result.add(new RefreshEvent(parent, AccessMode.DEFAULT));
                }
            }
        }
        return result;
    }
}
