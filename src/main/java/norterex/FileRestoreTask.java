package norterex;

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
        DiscardTask.run(repository, line, cancelToken, false);
        notifier.notifyChanged(paths, AccessMode.CONTENT, true);
        return null;
    }
}
