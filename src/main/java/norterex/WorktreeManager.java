/*
 * Tracks repository roots in a map from path to RootEntry and keeps the other worktrees of the
 * same repository informed of each root's changes. Roots opened through openRoot are marked
 * watched. Roots found only through another root's worktree are added unwatched, scanned in the
 * background by ScanTask, and get their admin directory monitored. Each new MonitorState is
 * compared with the previous one, and watched peers are told through the WorktreeListener when ref
 * names, worktree lists or counts differ. The mutating methods assert the UI thread; scans and
 * monitor setup run on the executor and hand results back through UiThread.runLater.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorktreeManager implements PathResolver {

    public WorktreeManager(
            @NotNull PathHandler rootRegistry,
            @NotNull ClientEnvironmentFactory environmentFactory,
            @NotNull MonitorConfig monitorSettings,
            @NotNull Executor executor,
            @NotNull CallbackExecutor callbackExecutor,
            @NotNull WorktreeListener listener) {
        this.entries = new HashMap();
        this.rootRegistry = rootRegistry;
        this.environmentFactory = environmentFactory;
        this.monitorSettings = monitorSettings;
        this.executor = executor;
        this.callbackExecutor = callbackExecutor;
        this.listener = listener;
    }

    @Override
    @Nullable
    public Integer resolve(@NotNull Path rootDir) {
        // Yields the count from the root's last MonitorState, or null when the root is unknown or
        // has no status yet.
        RootEntry entry = (RootEntry) this.entries.get(rootDir);
        MonitorState st = entry != null ? entry.status : null;
        Integer dir = st != null ? st.count : null;
        return dir;
    }

    public @NotNull Set findRegisteredUnder(@NotNull Path rootDir, boolean observed) {
        Set<Path> uuids = new HashSet<>();

        for (Path key : (Set<Path>) this.entries.keySet()) {
            RootEntry entry = (RootEntry) this.entries.get(key);
            // Only entries whose watched flag equals observed match, so a call returns either
            // opened roots or background-only roots under rootDir, never a mix.
            if (entry != null && entry.watched == observed && Streams.isUnder(key, rootDir)) {
                uuids.add(key);
            }
        }

        return uuids;
    }

    public @NotNull Set findRegistered(@NotNull Collection<Path> rootDirs, boolean observed) {
        Set<Path> found = new HashSet<>();
        for (Path rootDir : rootDirs) {
            found.addAll(findRegisteredUnder(rootDir, observed));
        }
        return found;
    }

    public void openRoot(@NotNull Path rootDir) {
        UiThread.assertUiThread();
        // An entry may already exist unwatched from a peer's update. Marking it watched makes
        // refreshMonitor stop any admin-directory monitor, because only unwatched entries are
        // monitored.
        RootEntry entry = (RootEntry) this.entries.computeIfAbsent(rootDir, (path) ->
                new RootEntry(rootDir));
        entry.watched = true;
        this.refreshMonitor(entry);
        this.dumpState("open");
    }

    public void closeRoot(@NotNull Path rootDir) {
        UiThread.assertUiThread();
        RootEntry entry = (RootEntry) this.entries.computeIfAbsent(rootDir, (path) ->
                new RootEntry(rootDir));
        entry.watched = false;
        // Pruning runs before refreshMonitor. If this entry was dropped, refreshMonitor finds it
        // no longer mapped and stops its monitor instead of starting one.
        this.pruneStale();
        this.refreshMonitor(entry);
        this.dumpState("close");
    }

    public void updateStatus(@NotNull Model model, @Nullable Integer dir) {
        UiThread.assertUiThread();
        Path rootDir = model.getRoot();
        RootEntry entry = (RootEntry) this.entries.get(rootDir);
        if (entry == null) {
            return;
        }

        // Register all other roots known by this root.

        Worktree tree = model.getWorktree();
        if (tree == null) {
            return;
        }

        for (Path path : (Set<Path>) tree.getAllPaths()) {
            RootEntry oEntry = (RootEntry) this.entries.get(path);
            if (oEntry == null) {
                // The caller's own root is already mapped, so a missing entry has to be a
                // different path.
                Checks.isTrue(!Objects.equals(rootDir, path));
                oEntry = (RootEntry) this.entries.computeIfAbsent(path, (p) ->
                        new RootEntry(path));
                // New peers are unwatched, so this starts monitoring their admin directory; the
                // scan fills in their status later.
                this.refreshMonitor(oEntry);

                log.info("Trigger refresh of " + path + " by " + rootDir);
                this.startScan(oEntry);
            }
        }

        // Without a count, peers still get registered, but the stored status stays as it was and
        // nobody is notified.
        if (dir == null) {
            return;
        }

        // Collect new status.

        String proposedRoot = model.getRepositoryState().getHead().getName();
        MonitorState fromStatus = entry.status;
        MonitorState toStatus = new MonitorState(
                tree.getDirectory(),
                tree.getWorkdirs(),
                proposedRoot,
                dir);
        entry.status = toStatus;

        // The first status for a root has nothing to compare against, so no peer is notified.
        if (fromStatus == null) {
            return;
        }

        // Notify dependent nodes.

        this.notifyChanges(rootDir, fromStatus, toStatus, tree);
    }

    public void clearStatus(@NotNull Path rootDir) {
        UiThread.assertUiThread();
        RootEntry entry = (RootEntry) this.entries.get(rootDir);
        if (entry != null) {
            entry.status = null;
        }
    }

    public void notifyDependents(@NotNull Path rootDir) {
        UiThread.assertUiThread();
        RootEntry entry = (RootEntry) this.entries.get(rootDir);
        if (entry == null) {
            return;
        }

        MonitorState status = entry.status;
        if (status == null) {
            return;
        }

        // Peers are the stored workdirs plus the stored directory, minus rootDir itself. Only
        // watched peers that have a status are told to refresh, with change false.
        Set<Path> peers = (Set<Path>) Lists.subtract(
                Lists.union(new Collection[]{status.workdirs, Set.of(status.directory)}), Set.of(rootDir));
        for (Path peer : peers) {
            entry = (RootEntry) this.entries.get(peer);
            MonitorState oStatus = entry != null ? entry.status : null;
            if (oStatus != null && entry.watched) {
                log.info("Notify " + peer + " by " + rootDir);
                this.listener.notifyWorktreeChanged(peer, rootDir, true, false);
            }
        }
    }

    public boolean isRegistered(@NotNull Path rootDir) {
        return this.rootRegistry.matches(rootDir);
    }

    public void forgetRoot(@NotNull Path rootDir) {
        // The registry is updated first; peers are then notified from the status still stored for
        // rootDir.
        this.rootRegistry.process(rootDir);
        this.notifyDependents(rootDir);
    }

    private void pruneStale() {

        // Collect the status of all watched roots.

        Set<Path> live = new HashSet<>();
        // Iterates over a copy of the keys, because the second loop removes entries from the map.
        Set<Path> keys = new HashSet<>(this.entries.keySet());
        for (Path key : keys) {
            RootEntry entry = (RootEntry) this.entries.get(key);
            MonitorState status = entry.status;
            if (status != null && entry.watched)
                live.add(status.directory);
        }

        // Discard all unlinked worktrees.

        for (Path key : keys) {
            RootEntry entry = (RootEntry) this.entries.get(key);
            MonitorState status = entry.status;
            // An entry with a status survives only while some watched entry shares its directory;
            // one without a status survives only if it is watched. Example: watched A and
            // unwatched B, both with directory D, stay, while unwatched C with directory E is
            // removed.
            if (status != null ? !live.contains(status.directory) : !entry.watched) {
                this.entries.remove(key);
                // The entry is no longer mapped, so refreshMonitor stops its monitor.
                this.refreshMonitor(entry);
            }
        }
    }

    private void refreshMonitor(@NotNull RootEntry entry) {
        UiThread.assertUiThread();
        Path rootDir = entry.root;
        // Only an unwatched entry that is still the mapped entry for its root gets a monitor; in
        // every other case the current monitor is dropped.
        if (entry.watched || this.entries.get(rootDir) != entry) {
            MonitorHandle m = entry.monitor;
            if (m != null) {
                this.stopMonitor(m);
                entry.monitor = null;
            }
            return;
        }

        // Opening the admin directory does I/O and can throw IOException, so it runs on the
        // executor. Each change the monitor reports only schedules the watchdog, which holds this
        // manager and the entry.
        this.executor.execute(() -> {
            WorktreeWatchdog trigger = new WorktreeWatchdog(this, 300, false, this.callbackExecutor, entry);
            try {
                MonitorHandle m = AdminDirectoryLoader.openAdminDirectory(rootDir, this.monitorSettings, (rootDir1, adminDir1, path1) -> trigger.schedule());
                UiThread.runLater(() -> {
                    // A monitor stored by an earlier call is stopped first, so at most one stays
                    // attached to the entry.
                    if (entry.monitor != null) {
                        this.stopMonitor(entry.monitor);
                        entry.monitor = null;
                    }

                    // State may have changed while the monitor was opening, so the conditions are
                    // checked again, and a monitor that is no longer needed is stopped rather than
                    // stored.
                    if (entry.watched || this.entries.get(rootDir) != entry) {
                        if (m != null) {
                            this.stopMonitor(m);
                        }

                        return;
                    }

                    entry.monitor = m;
                    this.dumpState("reconfigure-file-monitoring (" + rootDir + ")");
                }, this.callbackExecutor);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        });
    }

    private void stopMonitor(@NotNull MonitorHandle monitor) {
        UiThread.assertUiThread();
        // Stopping runs on the executor, and an IOException there is only logged.
        this.executor.execute(() -> {
            try {
                monitor.stop();
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        });
    }

    private void notifyChanges(
            @NotNull Path rootDir,
            @Nullable MonitorState fromStatus,
            @NotNull MonitorState toStatus,
            @NotNull Worktree tree) {
        if (Objects.equals(fromStatus, toStatus))
            return;

        // rescanDir is true when the count changed, including when there was no previous status.
        boolean rescanDir = !Objects.equals(fromStatus != null ? fromStatus.count : null, toStatus.count);
        List<Path> peers = tree.getAllPaths().stream()
                .filter((path) -> !path.equals(rootDir))
                .sorted(Comparator.naturalOrder())
                .toList();
        for (Path peer : peers) {
            RootEntry entry = (RootEntry) this.entries.get(peer);
            MonitorState oStatus = entry != null ? entry.status : null;
            if (oStatus != null) {
                // A peer must reload refs if the ref name changed and the peer's own ref differs
                // from the new one, or if the workdir list changed and the peer's list differs
                // from the new one.
                boolean reloadRef =
                        (!Objects.equals(fromStatus != null ? fromStatus.refName : null, toStatus.refName)
                                && !Objects.equals(toStatus.refName, oStatus.refName))
                        | (fromStatus != null
                                && !Objects.equals(fromStatus.workdirs, toStatus.workdirs)
                                && !Objects.equals(oStatus.workdirs, toStatus.workdirs));
                // Peers are visited in sorted path order, and only watched peers that already have
                // a status are notified.
                if ((reloadRef || rescanDir) && entry.watched) {
                    log.info("Notify " + peer + " by " + rootDir);
                    this.listener.notifyWorktreeChanged(peer, rootDir, reloadRef, rescanDir);
                }
            }
        }

        this.dumpState("refreshed (" + rootDir + ")");
    }

    void startScan(@NotNull RootEntry oRoot) {
        UiThread.assertUiThread();
        Path rootDir = oRoot.root;
        ScanTask cTask = oRoot.scanTask;
        // A scan still running for this root is cancelled, so the entry only references the newest
        // task.
        if (cTask != null) {
            cTask.cancel();
        }
        oRoot.scanTask = new ScanTask(rootDir, this.environmentFactory, (status, dir, tree) ->
                UiThread.runLater(() -> {
                    // The root may have been removed while the scan ran; its result is then
                    // dropped.
                    if (this.entries.get(rootDir) == null) {
                        return;
                    }

                    MonitorState fromStatus = oRoot.status;
                    if (status != null && tree != null) {
                        oRoot.status = new MonitorState(tree.getDirectory(), tree.getWorkdirs(), status, dir);
                        oRoot.scanTask = null;
                        this.notifyChanges(rootDir, fromStatus, oRoot.status, tree);
                        return;
                    }

                    // No worktree information could be read for this root.
                    this.entries.remove(rootDir);
                    this.refreshMonitor(oRoot);
                    this.dumpState("obsolete entry removed (" + rootDir + ")");
                }, this.callbackExecutor));
        this.executor.execute(oRoot.scanTask);
    }

    private void dumpState(@NotNull String reason) {
        List<Path> keys = this.entries.keySet().stream()
                .sorted(Comparator.naturalOrder())
                .toList();
        log.debug(reason + " [" + keys.size() + " roots registered]");

        for (Path key : keys) {
            RootEntry entry = (RootEntry) this.entries.get(key);
            StringBuilder buf = new StringBuilder();
            boolean watched = entry.watched;
            boolean monitored = entry.monitor != null;
            // Flags per root: ! for watched and monitored, O for watched only, m for monitored
            // only, ? for neither; a following * marks a count above zero.
            if (watched && monitored) {
                buf.append("!");
            } else if (watched) {
                buf.append("O");
            } else if (monitored) {
                buf.append("m");
            } else {
                buf.append("?");
            }
            buf.append(entry.status != null && entry.status.count > 0 ?
                    "*" : " ");
            buf.append(" ");
            log.debug("  " + buf.toString() + key + (entry.status != null ? ": " + entry.status : ""));
        }
    }

    static final Logger log = LoggerFactory.getLogger("norterex.worktree.manager");
    private final Map entries;
    private final @NotNull PathHandler rootRegistry;
    private final @NotNull ClientEnvironmentFactory environmentFactory;
    private final @NotNull MonitorConfig monitorSettings;
    private final @NotNull Executor executor;
    private final @NotNull CallbackExecutor callbackExecutor;
    private final @NotNull WorktreeListener listener;
}
