package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Notified when repositories are added to the repository list or their states change.
 */
public interface RepositoryStateChangeListener {
    void onAdded(@NotNull RepoChange change, boolean initial);

    void onChanged(@NotNull RepoChange change, boolean initial);
}
