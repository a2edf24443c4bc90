package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Git LFS commands on a repository: installing its hooks, locking and unlocking files, pruning old objects.
 */
public class RebaseOperations extends RepoCommand {
    public RebaseOperations(@NotNull CommandContext2 context) {
        super(context);
    }

    public void lock(@NotNull ContextRef path, @NotNull OutputMode mode) throws GitException {
        final PathList command = new PathList("lfs");
        command.add("lock");
        command.add(path.asString());
        runCommand(command, mode);
    }

    public void unlock(@NotNull ContextRef path, @NotNull OutputMode mode) throws GitException {
        final PathList command = new PathList("lfs");
        command.add("unlock");
        command.add(path.asString());
        runCommand(command, mode);
    }

    public void install(@NotNull OutputMode mode) throws GitException {
        final PathList command = new PathList("lfs");
        command.add("install");
        runCommand(command, mode);
    }

    public void prune(@NotNull OutputMode mode) throws GitException {
        final PathList command = new PathList("lfs");
        command.add("prune");
        runCommand(command, mode);
    }
}
