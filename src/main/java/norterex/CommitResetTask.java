/*
 * Runs git reset on a repository as a background repository task and turns a failing exit into a
 * GitException.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Resets the current branch of a repository to a commit with {@code git reset}.
 */
final class CommitResetTask extends RepositoryTask {
    @NotNull
    private final ObjectId id;
    @NotNull
    private final ResetMode mode;

    CommitResetTask(@NotNull RepoRef repo, @NotNull ObjectId id, @NotNull ResetMode mode) {
        super(repo);
        this.id = id;
        this.mode = mode;
    }

    @Override
    protected Result perform(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                             @NotNull ChangeNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        // With mode name "hard", this builds "reset --hard <id> --"; the trailing "--" makes git
        // read the id as a revision, not a path.
        final PathList command = PathList.of("reset", "--" + mode.getName(), id.name(), "--");
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Standard output is discarded and input is empty; only the error output is kept for the
        // exception message.
        final int exitCode = repository.execute(command, repository.getPath(), null, new ByteArrayOutputStream(), err,
                new ByteArrayInputStream(new byte[0]), (ExecutionListener) null, cancelToken, Charsets.UTF_8, false);
        if (exitCode != 0) {
            throw new GitException(err.toString(StandardCharsets.UTF_8).trim());
        }
        // A successful reset yields no result.
        return null;
    }
}
