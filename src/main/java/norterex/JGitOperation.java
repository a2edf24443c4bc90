/*
 * Gives Git operations a shared pooled repository and its object id factory; refreshRepository
 * refreshes that repository only when more than a second has passed since this instance last did
 * so.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class JGitOperation {
    protected static final Logger log = LoggerFactory.getLogger("norterex.operation.jgit");
    private final PooledRepository repository;
    private long lastRefresh;

    protected JGitOperation(@NotNull PooledRepository repository) {
        this.repository = repository;
    }

    public PooledRepository getContext() throws RepositoryException {
        return repository;
    }

    protected final ObjectIdFactory getGitContext() {
        return repository.getObjectIdFactory();
    }

    protected final PooledRepository refreshRepository() throws RepositoryException {
        long currentTime = System.currentTimeMillis();
        // lastRefresh starts at 0, so the first call refreshes; after a refresh at 5000 ms, a call
        // at 5800 skips it and one at 6001 refreshes again.
        if (currentTime > lastRefresh + 1000) {
            repository.refresh();
            lastRefresh = currentTime;
        }
        return repository;
    }
}
