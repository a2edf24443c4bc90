/*
 * Handles paths that WorktreeRemoveAction.canRemove accepts for the window's repository registry.
 * For such a path, process first drops the repositories the frame shows at exactly that path. It
 * then passes the registry's entry for that path to the registry's update call.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Closes the repositories of a window whose worktree has been removed.
 */
class WorktreeCallbacks implements PathHandler {
    private final BaseRepositoryFrame frame;
    private final UiContext uiContext;

    WorktreeCallbacks(@NotNull BaseRepositoryFrame frame, @NotNull UiContext uiContext) {
        this.frame = frame;
        this.uiContext = uiContext;
    }

    @Override
    public boolean matches(@NotNull Path path) {
        return WorktreeRemoveAction.canRemove(path, frame.context.getRepositoryList(), uiContext);
    }

    @Override
    public void process(@NotNull Path path) {
        // A LinkedHashSet keeps the frame's order, and removeRepositories is skipped when nothing
        // matches.
        final Set<FileStatus> shown = new LinkedHashSet<>();
        for (FileStatus repository : (Set<FileStatus>) frame.getRepositories()) {
            if (repository.getPath().equals(path)) {
                shown.add(repository);
            }
        }
        if (!shown.isEmpty()) {
            frame.removeRepositories(shown);
        }

        final RepositoryRegistry registry = frame.context.getRepositoryList();
        final FileStatus status = registry.findByPath(path);
        // A path the registry doesn't know is left alone.
        if (status != null) {
            registry.update(Collections.singleton(status), Collections.emptySet());
        }
    }
}
