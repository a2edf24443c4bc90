/*
 * Watches for paths that the worktree removal check accepts, closes every tab whose repository
 * source is that path and refreshes the registry entry for it.
 */
package norterex;

import com.miratra.norterex.AppContext;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RepoFileListener implements PathHandler {

    final AppContext context;
    final StandardFrame settings;

    RepoFileListener(RepoControlsManager owner, AppContext context, StandardFrame settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public boolean matches(@NotNull Path path) {
        return WorktreeRemoveAction.canRemove(path, context.getRegistry(), settings.getCallback());
    }

    @Override
    public void process(@NotNull Path path) {
        // The loop walks a copy of the tabs, so closing repositories inside it does not change the
        // collection being walked.
        for (FilePair repo : new ArrayList<>(settings.getTabs())) {
            if (repo.getSource().equals(path)) {
                settings.closeRepositories((Collection)Set.of(repo));
            }
        }

        final RepositoryRegistry registry = context.getRegistry();
        final FileStatus status = registry.findByPath(path);
        // Paths the registry does not know are skipped.
        if (status != null) {
            registry.update(Collections.singleton(status), Collections.emptySet());
        }
    }
}
