/*
 * Runs 'git init' in the given directory through the inherited execute call. A failed command
 * becomes a GitException naming the directory, without the original exception attached.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class InitRepositoryCommand extends GitOperation {
    private final Path directory;

    public InitRepositoryCommand(@NotNull CommandExecutor context, @NotNull Path directory) {
        super(context);
        this.directory = directory;
    }

    public void initRepository(@NotNull OutputMode mode) throws GitException {
        try {
            execute(directory, PathList.of("init", new String[0]), mode);
        } catch (GitCommandFailedException e) {
            throw new GitException("Could not initialize Git repository at '" + NioFiles.displayPath(directory) + "'");
        }
    }
}
