package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class GitResetCommand extends PathspecCommand {

    private final OpenedRepository config;

    @NotNull
    private final RefDatabase refDatabase;

    public GitResetCommand(@NotNull GitCommandContext context, @NotNull OpenedRepository config, @NotNull RefDatabase refDatabase) {
        super(context, refDatabase);
        this.config = config;
        this.refDatabase = refDatabase;
    }

    public void unstage(List files, @NotNull OutputMode monitor, Progress progress) throws GitException {
        final PathList execArgs = PathList.of("reset");
        execArgs.add("-q");
        execArgs.add("HEAD");

        runPathspec(execArgs, files, monitor, progress, 1);
    }

    public void reset(boolean checkout, @NotNull OutputMode monitor, @NotNull NamedRef ref, @NotNull ResetMode mode, Progress progress) throws GitException {
        final PathList execArgs = new PathList("reset");
        execArgs.add("--" + mode.getName());
        execArgs.add(ref.getName());
        execArgs.add("--");

      final EolCheckout eolCheckout = checkout ? EolCheckout.create(getContext(), config, refDatabase) : EolCheckout.createWithAttributes(getContext(), config, refDatabase);

      final OutputMode checkoutMonitor = new MergeOutputHandler(monitor, new ProgressParser(ProgressRanges.subRange(progress, 0L, 2L), "Checking out files:"));

        runCommand(execArgs, checkoutMonitor);

        eolCheckout.fixLineEndings(monitor, ProgressRanges.subRange(progress, 1L, 2L));
    }

    public void softReset(OutputMode monitor) throws GitException {
        final PathList execArgs = new PathList("reset");
        execArgs.add("--soft");
        execArgs.add("HEAD^");
        execArgs.add("--");

        runCommand(execArgs, monitor);
    }
}
