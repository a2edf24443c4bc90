package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs reads on a repository handle, one at a time per handle.
 */
public final class RepositoryReadAccess {
    @NotNull
    private final Repository3 repository;

    RepositoryReadAccess(@NotNull Repository3 repository) {
        this.repository = repository;
    }

    public <T> T withRepository(@NotNull ThrowingFunction<Repository3, T, GitException> function) throws GitException {
        synchronized (repository) {
            return function.apply(repository);
        }
    }
}
