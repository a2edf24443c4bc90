package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The push that follows a commit or an integration: pushes the spec to the remote and reports the output.
 */
public final class FollowUpAction {
    @NotNull
    private final RefStorage remote;
    @NotNull
    private final PushSpec spec;
    private final boolean runHooksAfter;
    @NotNull
    private LeaseMode leaseMode = LeaseMode.off;

    public FollowUpAction(@NotNull RefStorage remote, @NotNull PushSpec spec, boolean runHooksAfter, @NotNull UiContext uiContext) {
        this.remote = remote;
        this.spec = spec;
        this.runHooksAfter = runHooksAfter;
    }

    public void setLeaseMode(@NotNull LeaseMode leaseMode) {
        this.leaseMode = leaseMode;
    }

    public void run(@NotNull GitRepository repository, @NotNull CommandOutputSink sink, @NotNull Progress progress, @NotNull CancelToken cancel)
            throws GitException {
        // The lease mode is read here, at run time, so setLeaseMode after construction still
        // applies.
        final PushRequest request = new PushRequest(repository.getRepo(), remote, spec, leaseMode, runHooksAfter);
        new PushCommand(repository).push(request.createCommand(), sink.getOutputMode(), remote);
    }

    /**
     * Prints the output of a finished job to the sink.
     *
     * @param failOnError whether a failed job throws
     */
    public static void handle(@NotNull JobData job, @NotNull CommandOutputSink sink, boolean failOnError) throws GitException {
        // All output lines are printed before any error line, so the two streams are not
        // interleaved as the job produced them.
        for (String line : job.getOutput()) {
            sink.printLine(line);
        }
        for (String line : job.getErrors()) {
            sink.printError(line);
        }
        // Only a non-zero exit code fails; with failOnError off the method returns normally after
        // printing.
        if (failOnError && job.getExitCode() != 0) {
            // The error lines, joined by newlines, travel with the exception.
            throw new GitException("Git failed with exit code " + job.getExitCode() + ".", String.join("\n", job.getErrors()));
        }
    }

    private static final class PushCommand extends RepoCommand {
        PushCommand(@NotNull GitCommandContext context) {
            super(context);
        }

        /**
         * A remote without a location is pushed with no credentials.
         */
        void push(@NotNull PathList args, @NotNull OutputMode output, @NotNull RefStorage remote) throws GitException {
            // with the remote's credentials, which the hosting account or the password dialog answers
            createProcess(args).setCredentials(remote.getLocation() != null ? RemoteUrl.of(remote.getLocation()) : Credentials.none()).run(output);
        }
    }
}
