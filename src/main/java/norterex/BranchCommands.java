/*
 * Runs git checkout -B, which creates or resets the branch at the revision and checks it out,
 * keeping the progress dialog open meanwhile and notifying a change of the node afterwards.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Points a branch at a revision and checks it out.
 */
final class BranchCommands extends RepoCommand {
    @NotNull
    private final NodeHandle node;

    BranchCommands(@NotNull NodeHandle node, @NotNull GitCommandContext context) {
        super(context);
        this.node = node;
    }

    public void execute(@NotNull String revision, @NotNull Branch branch, @NotNull List<String> options,
                        @NotNull ProgressDialogHandler progress, @NotNull ModelNotifier notifier,
                        @NotNull OutputMode output) throws GitException {
        final PathList args = PathList.of("checkout");
        args.addAll(options);
        args.add("-B");
        args.add(branch.getName());
        args.add(revision);
        progress.start();
        try {
            // finish sits in finally so the dialog closes even when the command throws; the notice
            // below is then skipped.
            runCommand(args, output);
        } finally {
            progress.finish();
        }
        notifier.notifyChanged(node, AccessMode.ALL, true);
    }
}
