package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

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

    /** Drops the state a cherry-pick of an auxiliary commit leaves, so that the next commit is an ordinary one. */
    public static void finish(@NotNull PooledRepository repository) throws GitException {
        final Path gitDir = repository.getGitDir();
        try {
            // deleteIfExists skips files that are not there; the first failing delete stops the
            // loop and leaves the later files in place.
            for (String name : List.of("CHERRY_PICK_HEAD", "MERGE_HEAD", "MERGE_MSG")) {
                Files.deleteIfExists(gitDir.resolve(name));
            }
        } catch (IOException ex) {
            throw new GitException("Could not clean up " + gitDir + ".", ex);
        }
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    /** Called once the commit has been made; what it returns updates the message history on the UI thread. */
    @NotNull
    public Result commit(@NotNull GitRepository repository) {
        final RepoRef repo = repository.getRepo();
        // Nothing is stored yet; when run, the returned result saves the message as the previous
        // one and clears the current one.
        return context -> {
            cacheStore.storePrevious(repo, message);
            cacheStore.storeCurrent(repo, null);
        };
    }

    @NotNull
    public Result prepare(@NotNull GitRepository repository) {
        // Stores the message the same way as commit.
        return commit(repository);
    }
}
