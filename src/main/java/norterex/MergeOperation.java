/*
 * Updates the active submodules of a repository, optionally only at given paths, and then tells a
 * model or change notifier that the repository root was written. An instance only holds which
 * repository to open, whether fetching is allowed, and the reader that opens and closes it. The
 * static entry points take an optional instance and do nothing when it is null, except the one
 * variant that always notifies. Every path ends in updateSubmodules, which returns early in mode
 * on when submodule.recurse is false and otherwise walks the loaded submodules.
 */
package norterex;

import com.miratra.norterex.AppContext;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Brings the submodules of a repository up to date after an operation has moved the commits they are recorded at.
 */
public final class MergeOperation {
    @NotNull
    private final RepoRef repoRef;
    /**
     * When true, every update fetches missing commits whatever the caller's fetchMissing says,
     * because update ORs the two.
     */
    private final boolean fetch;
    @NotNull
    private final ConfigReader configReader;

    private MergeOperation(@NotNull RepoRef repoRef, boolean fetch, @NotNull ConfigReader configReader) {
        this.repoRef = repoRef;
        this.fetch = fetch;
        this.configReader = configReader;
    }

    /** Prepares the update of the submodules of the repository; {@code fetch} lets it fetch missing commits. */
    @NotNull
    public static MergeOperation create(@NotNull RepoRef repoRef, boolean fetch, @NotNull ConfigReader configReader,
                                        @Nullable CompletionCallback callback, @Nullable AppContext appContext) {
        return new MergeOperation(repoRef, fetch, configReader);
    }

    /** Whether a pull updates the submodules: as Git's submodule.recurse configures it. */
    public static boolean shouldUpdateSubmodules(@NotNull RepositoryGitSettings config) throws ConfigFileException {
        return config.getConfig().getBoolean("submodule", null, "recurse", false);
    }

    /** Runs the step and updates the submodules when it has checked out other commits. */
    public static void run(@NotNull RepositoryStep step, @NotNull SubmoduleSyncMode mode, @NotNull GitRepository repository,
                           @Nullable CompletionCallback callback, @Nullable AppContext appContext, @NotNull CommandOutputSink output,
                           @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        // Submodules are only touched when the checkout reports a change; then all paths are
        // updated recursively without fetching.
        if (step.runCheckout(repository, output, notifier, progress, cancelToken)) {
            updateSubmodules(repository, null, true, false, mode, output.getOutputMode(), progress, cancelToken);
            notifier.notifyChanged(new NodeInfo(repository.getRepo(), ContextRef.ROOT), AccessMode.WRITE, true);
        }
    }

    /** Updates the submodules at the paths, all where null; nothing is to be done without an operation. */
    public static void run(@Nullable MergeOperation merge, @Nullable Collection<ContextRef> paths, boolean recursive, boolean fetchMissing,
                           @NotNull SubmoduleSyncMode mode, @NotNull OutputMode output, @NotNull ModelNotifier notifier,
                           @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        // Notification follows update's result, so a null operation, mode on with
        // submodule.recurse off, or no matching active submodule leaves the model unnotified.
        if (merge != null && merge.update(paths, recursive, fetchMissing, mode, output, progress, cancelToken)) {
            notifier.notifyChanged(new NodeInfo(merge.repoRef, ContextRef.ROOT), AccessMode.WRITE, true);
        }
    }

    /** Updates the submodules as the operation prepared them, if any, and tells the model the repository changed. */
    public static void run(@Nullable MergeOperation merge, @Nullable Collection<ContextRef> paths, @Nullable SubmoduleSyncMode mode,
                           @NotNull GitRepository repository, @NotNull OutputMode output, @NotNull ModelNotifier notifier,
                           @NotNull ProgressReporter progress, @NotNull CancelToken cancelToken) throws GitException {
        // A null mode falls back to on, so submodule.recurse decides; unlike the other variants,
        // the root is notified whatever update returns.
        if (merge != null) {
            merge.update(paths, true, false, mode != null ? mode : SubmoduleSyncMode.on, output, Progress.NONE, cancelToken);
        }
        notifier.notifyChanged(new NodeInfo(repository.getRepo(), ContextRef.ROOT), AccessMode.WRITE, true);
    }

    /**
     * Delegates unchanged to the run overload with the same parameter list.
     */
    public static void execute(@Nullable MergeOperation merge, @Nullable Collection<ContextRef> paths, boolean recursive, boolean fetchMissing,
                               @NotNull SubmoduleSyncMode mode, @NotNull OutputMode output, @NotNull ModelNotifier notifier,
                               @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        run(merge, paths, recursive, fetchMissing, mode, output, notifier, progress, cancelToken);
    }

    /**
     * Like that run overload, but reports the change through a ChangeNotifier keyed by the root
     * context alone.
     */
    public static void update(@Nullable MergeOperation merge, @Nullable Collection<ContextRef> paths, boolean recursive, boolean fetchMissing,
                              @NotNull SubmoduleSyncMode mode, @NotNull OutputMode output, @NotNull ChangeNotifier notifier,
                              @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        if (merge != null && merge.update(paths, recursive, fetchMissing, mode, output, progress, cancelToken)) {
            notifier.notifyChanged(ContextRef.ROOT, AccessMode.WRITE, true);
        }
    }

    private boolean update(@Nullable Collection<ContextRef> paths, boolean recursive, boolean fetchMissing, @NotNull SubmoduleSyncMode mode,
                           @NotNull OutputMode output, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        // The repository is opened per call and handed back to the same reader in finally, so it
        // is released even when the update throws or is cancelled.
        final GitRepository repository = configReader.open(repoRef);
        try {
            return updateSubmodules(repository, paths, recursive, fetch || fetchMissing, mode, output, progress, cancelToken);
        } finally {
            configReader.close(repository);
        }
    }

    // "on" follows the repository's submodule.recurse, "always" updates in any case
    private static boolean updateSubmodules(@NotNull GitRepository repository, @Nullable Collection<ContextRef> paths, boolean recursive,
                                            boolean fetch, @NotNull SubmoduleSyncMode mode, @NotNull OutputMode output,
                                            @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        final PooledRepository handle = repository.openHandle();
        // Example: mode on with submodule.recurse unset reads the default false and returns false
        // before any command is created; any other mode skips this check.
        if (mode == SubmoduleSyncMode.on && !handle.getConfig().getBoolean("submodule", null, "recurse", false)) {
            return false;
        }
        final SubmoduleCommand command = repository.createBundleOperations();
        boolean updated = false;
        for (Submodule submodule : Submodules.load(WorkingTree.fromRepository(handle), null).getEntries()) {
            // Checked before each submodule, so a cancel stops the loop between updates.
            CancelledException.check(cancelToken);
            // Inactive submodules are always skipped; with paths null every active one qualifies,
            // otherwise only those whose path the collection contains.
            if (submodule.isActive() && (paths == null || paths.contains(submodule.getPath()))) {
                command.updateSubmodule(submodule.getPath(), recursive, fetch, output, progress);
                updated = true;
            }
        }
        // True once at least one submodule update has run, which callers use to decide whether to
        // notify.
        return updated;
    }
}
