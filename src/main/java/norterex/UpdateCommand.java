/*
 * Runs git's submodule update through the repository command base, handling its output as the
 * given mode says.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Updates the submodules to the commits the new HEAD records.
 */
public final class UpdateCommand extends RepoCommand {
    public UpdateCommand(@NotNull GitCommandContext context) {
        super(context);
    }

    public void update(@NotNull OutputMode mode, boolean recursive) throws GitException {
        final PathList args = new PathList("submodule");
        args.add("update");
        // The --init flag sets up submodules that are not yet initialized, so they are checked out
        // rather than skipped.
        args.add("--init");
        if (recursive) {
            args.add("--recursive");
        }
        runCommand(args, mode);
    }
}
