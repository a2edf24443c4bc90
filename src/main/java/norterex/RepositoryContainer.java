package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A window that shows repositories in tabs.
 */
public interface RepositoryContainer {
    @NotNull
    List<RepositoryTab> getRepositoryTabs();

    /** The tab of the container that shows the repository, with the repository's entry; null if no tab shows it. */
    @Nullable
    static ApiPair<RepositoryTab, FileStatus> findTab(@NotNull RepoRef ref, @NotNull RepositoryContainer container) {
        // The first tab in order that holds the path wins; paths must be equal, so no other
        // matching is done.
        for (RepositoryTab tab : container.getRepositoryTabs()) {
            for (FileStatus repository : tab.getRepositories()) {
                if (repository.getPath().equals(ref.getPath())) {
                    return new ApiPair<>(tab, repository);
                }
            }
        }
        return null;
    }
}
