package norterex;

import org.jetbrains.annotations.NotNull;

public class JGitOperation {
    protected static final Logger log = LoggerFactory.getLogger("norterex.operation.jgit");
    private final Repository3 repository;
    private long lastRefresh;

    protected JGitOperation(@NotNull Repository3 repository) {
        this.repository = repository;
    }

    public Repository3 getContext() throws RepositoryException {
        return repository;
    }

    protected final ObjectIdFactory getGitContext() {
        return repository.getObjectIdFactory();
    }

    protected final Repository3 refreshRepository() throws RepositoryException {
        long currentTime = System.currentTimeMillis();
        if (currentTime > lastRefresh + 1000) {
            repository.refresh();
            lastRefresh = currentTime;
        }
        return repository;
    }
}
