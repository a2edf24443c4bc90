package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a Git command on some files of a repository, such as restoring them from the index or stashing them.
 */
public final class FileRestoreTask extends RepositoryTask {
    @NotNull
    private final List<String> command;
    @NotNull
    private final Collection<FilePath> paths;

    /** command: the Git arguments before the {@code --} that precedes the paths. */
    public FileRestoreTask(@NotNull RepoRef repo, @NotNull List<String> command, @NotNull Collection<FilePath> paths) {
        super(repo);
        this.command = command;
        this.paths = paths;
    }

    @Override
    protected Result perform(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                             @NotNull ChangeNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        if (paths.isEmpty()) {
            return null;
        }
        final PathList line = PathList.of(command.get(0));
        for (String argument : command.subList(1, command.size())) {
            line.add(argument);
        }
        line.add("--");
        for (FilePath path : paths) {
            line.add(path.getPath());
        }
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        final int exitCode = repository.execute(line, repository.getPath(), null, new ByteArrayOutputStream(), err,
                new ByteArrayInputStream(new byte[0]), (ExecutionListener) null, cancelToken, Charsets.UTF_8, false);
        if (exitCode != 0) {
            throw new GitException(err.toString(StandardCharsets.UTF_8).trim());
        }
        notifier.notifyChanged(paths, AccessMode.CONTENT, true);
        return null;
    }
}
