package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * the hosting sites store as the GitLab providers and the refresh see it.
 */
public interface RepositoryStore extends RepoStore {
    /** The configured account with the id, {@code null} if there is none. */
    @Nullable
    CachedSite findSite(@NotNull UUID id);
}
