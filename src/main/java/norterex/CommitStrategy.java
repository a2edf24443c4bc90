package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The message of a commit to be made and what is kept of it: once committed, it goes into the message history of
 * the repository and the message being written is cleared.
 */
public final class CommitStrategy {
    @NotNull
    private final String message;
    @NotNull
    private final CacheStore cacheStore;

    /** {@code targetRef} names the ref of a split rebase in progress; the rebase itself moves it. */
    public CommitStrategy(@NotNull String message, @Nullable String targetRef, @NotNull CacheStore cacheStore) {
        this.message = message;
        this.cacheStore = cacheStore;
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    /** Called once the commit has been made; what it returns updates the message history on the UI thread. */
    @NotNull
    public Result commit(@NotNull GitRepository repository) {
        final RepoRef repo = repository.getRepo();
        return context -> {
            cacheStore.storePrevious(repo, message);
            cacheStore.storeCurrent(repo, null);
        };
    }

    @NotNull
    public Result prepare(@NotNull GitRepository repository) {
        return commit(repository);
    }
}
