package norterex;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies a repository of a hosting provider across sessions.
 */
public interface RepositoryKey {
    /** The provider's key of the repository, e.g. its project id. */
    @NotNull
    String getKey();

    /** The key of a remote repository, derived from its owner and name. */
    @NotNull
    static UUID idOf(@NotNull RemoteRepository repo) {
        return UUID.nameUUIDFromBytes((repo.getOwner() + "/" + repo.getName()).getBytes(StandardCharsets.UTF_8));
    }
}
