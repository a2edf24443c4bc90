package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The second half of a pull: brings the current branch up to the branch it tracks, by merge or rebase.
 */
public final class FetchOperation {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.std.pull");

    @Nullable
    private final Branch branch;
    @Nullable
    private final Branch upstream;
    private final boolean rebase;

    private FetchOperation(@Nullable Branch branch, @Nullable Branch upstream, boolean rebase) {
        this.branch = branch;
        this.upstream = upstream;
        this.rebase = rebase;
    }

    /**
     * Prepares the pull of {@code branch} (the current one for null) from {@code upstream} (its tracked branch for null).
     */
    @NotNull
    public static FetchOperation create(@NotNull FetchSettings settings, @NotNull GitRepository repository,
                                        @Nullable Branch branch, @Nullable Branch upstream) throws GitException {
        final PooledRepository handle = repository.openHandle();
        // A null branch means the current one, which can itself be null; run then does nothing.
        final Branch current = branch != null ? branch : handle.getCurrentBranch();
        Branch tracked = upstream;
        // The tracked branch is looked up only when none was given and there is a branch to look
        // it up for.
        if (tracked == null && current != null) {
            final RefEntry entry = RemoteInfo.read(handle).findBranchEntry(current);
            tracked = entry != null ? entry.getPeeled() : null;
        }
        // An explicit setting wins over the config, and null means the setting is not set.
        Boolean rebase = settings.getRebase();
        if (rebase == null) {
            final GitConfig config = handle.getConfig();
            final String value = current != null ? config.findValue("branch", current.getLocalName(), "rebase") : null;
            // branch.<name>.rebase takes precedence over pull.rebase.
            final String configured = value != null ? value : config.findValue("pull", null, "rebase");
            // Any value other than "false", in any case, means rebase, so "true" and "merges" both
            // rebase. A missing value means merge.
            rebase = configured != null && !"false".equalsIgnoreCase(configured);
        }
        return new FetchOperation(current, tracked, rebase);
    }

    /** Merges or rebases; without a current branch or tracked branch there is nothing to do. */
    public void run(@NotNull GitRepository repository, @NotNull CommandOutputSink sink, @NotNull UiContext uiContext,
                    @NotNull CancelToken cancelToken) throws GitException {
        if (branch == null || upstream == null) {
            LOG.info("Nothing to pull (branch=" + branch + ";upstream=" + upstream + ")");
            return;
        }
        // Cancellation is checked once here, before the merge or rebase starts.
        CancelledException.check(cancelToken);
        if (rebase) {
            RebaseRunner.rebase(branch, upstream, false, false, sink.getOutputMode(), repository, Progress.NONE, cancelToken,
                                uiContext);
        } else {
            repository.createBlameOperations().merge(upstream, true, MergeMode.regular, null, sink.getOutputMode());
        }
    }
}
