/*
 * Builds git reset command lines for three operations and runs them through the pathspec command
 * base. These are unstaging paths against HEAD, resetting to a named ref in a chosen mode, and
 * moving back one commit softly. Unstaging passes the file list through runPathspec, and the other
 * two use runCommand. The ref reset also fixes line endings afterwards, and it splits the progress
 * into two ranges: the first for the checkout and the second for the fix.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class GitResetCommand extends PathspecCommand {

    private final OpenedRepository repoState;

    @NotNull
    private final RefDatabase refDatabase;

    public GitResetCommand(@NotNull GitCommandContext context, @NotNull OpenedRepository repoState, @NotNull RefDatabase refDatabase) {
        super(context, refDatabase);
        this.repoState = repoState;
        this.refDatabase = refDatabase;
    }

    public void unstage(List files, @NotNull OutputMode output, Progress progress) throws GitException {
        final PathList execArgs = PathList.of("reset");
        execArgs.add("-q");
        execArgs.add("HEAD");

        runPathspec(execArgs, files, output, progress, 1);
    }

    public void reset(boolean checkout, @NotNull OutputMode output, @NotNull NamedRef ref, @NotNull ResetMode mode, Progress progress) throws GitException {
        final PathList execArgs = new PathList("reset");
        execArgs.add("--" + mode.getName());
        execArgs.add(ref.getName());
        // The trailing "--" keeps Git from reading the ref name as a path.
        execArgs.add("--");

      // With checkout set, the full EolCheckout is created; otherwise only the attribute-based one
      // is. Either is created before the reset runs.
      final EolCheckout eolCheckout = checkout ? EolCheckout.create(getContext(), repoState, refDatabase) : EolCheckout.createWithAttributes(getContext(), repoState, refDatabase);

      // Progress lines that start with "Checking out files:" are parsed into range 0 of 2, while
      // the output still reaches the caller's handler.
      final OutputMode checkoutOutput = new MergeOutputHandler(output, new ProgressParser(ProgressRanges.subRange(progress, 0L, 2L), "Checking out files:"));

        runCommand(execArgs, checkoutOutput);

        eolCheckout.fixLineEndings(output, ProgressRanges.subRange(progress, 1L, 2L));
    }

    public void softReset(OutputMode output) throws GitException {
        final PathList execArgs = new PathList("reset");
        execArgs.add("--soft");
        // HEAD^ is the first parent, so the branch moves back one commit and --soft keeps the
        // index and working tree.
        execArgs.add("HEAD^");
        execArgs.add("--");

        runCommand(execArgs, output);
    }
}
