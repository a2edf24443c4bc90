package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Fetches single commits by their ids from a repository of the working tree (the repository itself or one of its submodules).
 */
public final class GitRemoteOperations extends RepoCommand {
    public GitRemoteOperations(@NotNull CommandContext2 context) {
        super(context);
    }

    public void fetch(@NotNull List<ObjectId> commits, boolean force, boolean writeFetchHead, boolean recurseSubmodules,
                      @NotNull ContextRef source, @NotNull OutputMode mode) throws GitException {
        final PathList args = new PathList("fetch");
        args.add("--no-tags");
        if (force) {
            args.add("--force");
        }
        if (!writeFetchHead) {
            args.add("--no-write-fetch-head");
        }
        args.add(recurseSubmodules ? "--recurse-submodules=on-demand" : "--no-recurse-submodules");
        args.add(resolvePath(source).toString());
        for (ObjectId commit : commits) {
            args.add(commit.name());
        }
        runCommand(args, mode);
    }
}
