/*
 * Turns a changed path into a marker: it finds the first node, across all known repositories,
 * whose path equals the given path. It then asks the refresh manager to add one FULL marker for
 * that repository, keyed by the node. A path that matches no node is ignored.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RepositoryNodeRefresher implements Refresher {
    private final RefreshManager refresher;
    private final RepositoryEntries repositoryModel;

    public RepositoryNodeRefresher(@NotNull RefreshManager refresher, @NotNull RepositoryEntries repositoryModel) {
        this.refresher = refresher;
        this.repositoryModel = repositoryModel;
    }

    @Override
    public void refresh(Path path) {
        List<RepoEntry> repositories = this.repositoryModel.getRepositories();
        for (RepoEntry repository : repositories) {
            for (RepoNode node : (Collection<RepoNode>) repository.getNodes()) {
                if (node.getPath().equals(path)) {
                    this.refresher.addMarkers(repository, Collections.singleton(new Pair(node.getKey(), AccessMode.FULL)));
                    // Stops at the first match, so later repositories with an equal node path get
                    // no marker.
                    return;
                }
            }
        }
    }
}
