package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The recorded state of a changed repository.
 */
public interface ChangeRecord {
    @Nullable
    RepoStatus getStatus();
}
