/*
 * Builds `git clean` argument lists from a CleanMode and a directory flag. The list then runs
 * either with --dry-run to collect the paths git would remove, or with --force to delete them.
 * Both public methods share buildCleanCommand, so a preview and the real clean use the same
 * selection flags.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CleanCommand extends RepoCommand {

    public CleanCommand(@NotNull GitCommandContext context) {
        super(context);
    }

    /**
     * Returns the paths taken from git's "Would remove" lines; nothing is deleted.
     */
    public List<String> listCleanable(@NotNull CleanMode m, boolean removeDirectories, OutputMode outputMode) throws GitException {
        PathList args = buildCleanCommand(m, removeDirectories);
        args.add("--dry-run");

        DryRunCollector listener = new DryRunCollector(outputMode);
        runCommand(args, listener);

        return listener.removedPaths;
    }

    public void clean(@NotNull CleanMode m, boolean removeDirectories, OutputMode outputMode) throws GitException {
        PathList args = buildCleanCommand(m, removeDirectories);
        // git clean refuses to delete without --force under its default clean.requireForce
        // setting.
        args.add("--force");

        runCommand(args, outputMode);
    }

    @NotNull
    private PathList buildCleanCommand(@NotNull CleanMode m, boolean removeDirectories) {
        PathList args = new PathList("clean");
        // untracked adds no flag, so ignored files are kept; -x removes ignored files as well, and
        // -X removes only ignored files.
        if (m == CleanMode.untrackedAndIgnored)
            args.add("-x");
        else if (m == CleanMode.ignored)
            args.add("-X");

        if (removeDirectories)
            args.add("-d");

        return args;
    }

}
