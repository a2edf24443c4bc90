package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository opened in a working tree window; it is refreshed as one with the submodules shown below it.
 */
public interface RepositoryTab extends Marker {
    /** The repository and its submodules that the tab shows. */
    @NotNull
    Collection<FileStatus> getRepositories();

    /** What the window has loaded of the repository or one of its submodules, null while nothing is loaded. */
    @Nullable
    TabState getState(@NotNull FileStatus repository);
}
