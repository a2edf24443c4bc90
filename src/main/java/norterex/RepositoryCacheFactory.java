package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the cache of a repository when it is opened.
 */
public interface RepositoryCacheFactory {
    RepositoryCacheFactory DEFAULT = repository -> new RepoRefCache();

    @NotNull
    RepoRefCache create(@NotNull Repository2 repository);
}
