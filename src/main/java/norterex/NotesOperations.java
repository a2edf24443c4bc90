/*
 * Builds `git push` argument lists to push ref specs or to delete a remote branch, and runs both
 * through the private run method. run puts a wrapper around the caller's output sink, so each
 * output and error line is passed on and also kept. It then runs the process with failure ignored
 * and returns the exit code with the kept lines as JobData. Credentials are chosen per call: from
 * the remote's location, none, or from the remote source.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git commands that update the remotes of a repository: pushing refs and deleting remote branches.
 */
public class NotesOperations extends RepoCommand {
    public NotesOperations(@NotNull GitCommandContext context, @NotNull PooledRepository repository) {
        super(context);
    }

    /**
     * Pushes the ref specs to the remote; the result tells the exit code and the output of Git.
     */
    @NotNull
    public JobData push(@NotNull RefStorage remote, @NotNull List refSpecs, @NotNull LeaseMode leaseMode, boolean force,
                        boolean setUpstream, @Nullable List pushOptions, @NotNull OutputMode output, @NotNull Progress progress)
            throws GitException {
        // --porcelain gives per-ref status lines that callers can read from the JobData lines, and
        // --progress makes Git report progress even when its stderr is not a terminal.
        final PathList args = new PathList("push");
        args.add("--porcelain");
        args.add("--progress");
        if (force) {
            args.add("--force");
        }
        // This is checked apart from force, so with force true and a lease both --force and
        // --force-with-lease are passed.
        if (leaseMode == LeaseMode.withLease) {
            args.add("--force-with-lease");
        }
        if (setUpstream) {
            args.add("--set-upstream");
        }
        // Push options are added before the remote name, which keeps every option ahead of the
        // positional arguments.
        if (pushOptions != null) {
            for (Object option : pushOptions) {
                args.add("--push-option=" + option);
            }
        }
        args.add(remote.getName());
        for (Object refSpec : refSpecs) {
            args.add(refSpec.toString());
        }
        // A remote without a location is pushed with no credentials.
        return run(args, remote.getLocation() != null ? RemoteUrl.of(remote.getLocation()) : Credentials.none(), output, progress);
    }

    @NotNull
    public JobData deleteRemoteBranch(@NotNull LocationSource remote, @NotNull String branch, @NotNull OutputMode output,
                                      @NotNull Progress progress) throws GitException {
        final PathList args = new PathList("push");
        args.add("--porcelain");
        args.add("--progress");
        args.add(remote.getLocationString());
        args.add("--delete");
        // The short branch name is passed as its full ref name.
        args.add(Branch.of(branch).getFullName());
        return run(args, Credentials.forRemote(remote), output, progress);
    }

    @NotNull
    private JobData run(@NotNull PathList args, @NotNull Credentials credentials, @NotNull OutputMode output, @NotNull Progress progress) throws GitException {
        final List<String> lines = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        // Forwards every line to the caller's output while recording it, so live display and the
        // returned JobData see the same lines.
        final OutputMode collector = new OutputMode() {
            @Override
            public void showExecutedCommand(@Nullable Path repo, @NotNull List command) {
                output.showExecutedCommand(repo, command);
            }

            @Override
            public void onOutputLine(@NotNull String line) {
                lines.add(line);
                output.onOutputLine(line);
            }

            @Override
            public void onErrorLine(@NotNull String line) {
                errors.add(line);
                output.onErrorLine(line);
            }
        };
        // Failure is ignored so that a non-zero exit code reaches the caller inside JobData, and
        // callers must check it there.
        final int exitCode = createProcess(args).setCredentials(credentials).setIgnoreFailure(true).runWithProgress(collector, new FetchProgress(progress));
        return new JobData(exitCode, lines, errors);
    }
}
