/*
 * Builds 'git lfs' subcommands as PathLists and runs each one through runLfs. lock and unlock pass
 * the given credentials, while track, install and prune run with Credentials.none(). Every
 * command's error output goes through the same handler, so any non-blank error line from any of
 * them is passed to fatal.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Git LFS commands on a repository: installing its hooks, tracking, locking and unlocking files, pruning old objects.
 */
public class RebaseOperations extends RepoCommand {
    public RebaseOperations(@NotNull GitCommandContext context) {
        super(context);
    }

    public void lock(@NotNull ContextRef path, @NotNull Credentials credentials, @NotNull OutputMode mode) throws GitException {
        final PathList command = new PathList("lfs");
        command.add("lock");
        command.add(path.asString());
        runLfs(command, credentials, mode);
    }

    public void unlock(@NotNull ContextRef path, @NotNull Credentials credentials, @NotNull OutputMode mode) throws GitException {
        final PathList command = new PathList("lfs");
        command.add("unlock");
        command.add(path.asString());
        runLfs(command, credentials, mode);
    }

    /**
     * --filename makes git lfs treat each path as a literal file name rather than a pattern; all
     * the paths go into one command.
     */
    public void track(@NotNull List<ContextRef> paths, @NotNull OutputMode mode) throws GitException {
        final PathList command = new PathList("lfs");
        command.add("track");
        command.add("--filename");
        for (ContextRef path : paths) {
            command.add(path.asString());
        }
        runLfs(command, Credentials.none(), mode);
    }

    public void install(@NotNull OutputMode mode) throws GitException {
        final PathList command = new PathList("lfs");
        command.add("install");
        runLfs(command, Credentials.none(), mode);
    }

    public void prune(@NotNull OutputMode mode) throws GitException {
        final PathList command = new PathList("lfs");
        command.add("prune");
        runLfs(command, Credentials.none(), mode);
    }

    // git lfs reports its errors without git's "fatal: " or "error: " prefix
    private void runLfs(@NotNull PathList command, @NotNull Credentials credentials, @NotNull OutputMode mode) throws GitException {
        createRunner(command).setCredentials(credentials).runWithHandler(new MergeOutputHandler(mode, null) {
            @Override
            public void onErrorLine(@NotNull String line) {
                super.onErrorLine(line);
                // Blank lines get only the default handling; any other line is also passed to
                // fatal.
                if (!line.isBlank()) {
                    fatal(line);
                }
            }
        });
    }
}
