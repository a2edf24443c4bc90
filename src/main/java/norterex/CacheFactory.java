package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the diff cache of a repository that a commit message input draws on.
 */
public interface CacheFactory {
    @NotNull
    DiffCache create(@NotNull RepoRef repository, @NotNull RemoteInfo store, @NotNull Settings settings);
}
