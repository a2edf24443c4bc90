package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The repositories that are open, as entries with their nodes.
 */
public interface RepositoryEntries {
    @NotNull
    List<RepoEntry> getRepositories();
}
