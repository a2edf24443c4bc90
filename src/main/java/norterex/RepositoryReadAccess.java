package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs reads on a repository handle, one at a time per handle.
 */
public final class RepositoryReadAccess {
    @NotNull
    private final PooledRepository repository;

    RepositoryReadAccess(@NotNull PooledRepository repository) {
        this.repository = repository;
    }

    public <T> T withRepository(@NotNull ThrowingFunction<PooledRepository, T, GitException> function) throws GitException {
        // Locks on the handle itself, so reads through any RepositoryReadAccess on the same handle
        // run one at a time.
        synchronized (repository) {
            return function.apply(repository);
        }
    }
}
