/*
 * Builds the refresh work for queued jobs: it creates the undo monitor and refresh operation up
 * front, then the returned task records refresh events per root into a fresh Database and
 * refreshes files accordingly. Three cases are chosen per root by whether a file monitor is active
 * and whether the root has refresh paths. The operation always executes on the collected database,
 * even when refreshing throws. Client environments are marked as background only for BackgroundJob
 * jobs.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class LogRefreshWorker extends AbstractRefreshWorker {

    private static final Logger LOG = LoggerFactory.getLogger("norterex.log.refresh");

    private final RefreshSetupProvider setupProvider;
    private final AppContext appContext;
    private final ExecutionSettings executionSettings;

    public LogRefreshWorker(@NotNull ProgressJobQueue jobQueue, @NotNull AppContext appContext, @NotNull ExecutionSettings executionSettings, @NotNull CommandOutputSink outputSink, @NotNull RefreshSetupProvider setupProvider) {
        super(jobQueue, executionSettings, outputSink);
        this.appContext = appContext;
        this.executionSettings = executionSettings;
        this.setupProvider = setupProvider;
    }

    @Override
    protected RefreshWork createTask(Set set, Job job) {
        // The monitor and operation are created when the task is built, not when it runs, so every
        // run of the returned work shares them.
        UndoContext undoContext = setupProvider.createMonitor();
        RefreshOperation op = setupProvider.createRefreshOperation(set);

        return (database, progress, cancelToken) -> {
            Undoable undoable = null;
            // Only jobs that implement UndoableSource provide an undoable; others pass null to
            // execute.
            if (job instanceof UndoableSource source) {
                undoable = source.createUndoable(undoContext);
            }

            // The new database holds only the events produced here, root by root, not the incoming
            // refresh paths.
            Database database2 = Database.create();

            try {
                boolean isMonitorActive = op.isMonitorActive();
                Iterator rootIterator = database.getRoots().iterator();

                while (rootIterator.hasNext()) {
                    Path workDir = (Path) rootIterator.next();
                    database2.addRoot(workDir);
                    Set refreshPaths = database.getRefreshPaths(workDir);
                    // With no monitor and no paths, the whole work tree is refreshed recursively
                    // and recorded as one event at the root.
                    if (!isMonitorActive && refreshPaths.isEmpty()) {
                        LogRefreshWorker.LOG.warn("No file monitor, no refresh-paths, hence doing recursive refresh.");
                        database2.add(workDir, new RefreshEvent(FilePath.ROOT, AccessMode.RECURSIVE));
                        FileRefresher.refresh(workDir, AccessMode.RECURSIVE);
                    } else {
                        // With no monitor but some paths, the git admin directory is recorded as a
                        // recursive event before every path spec is processed.
                        if (!isMonitorActive) {
                            LogRefreshWorker.LOG.warn("No file monitor, hence refreshing at least .git/-admin area.");
                            database2.add(workDir, new RefreshEvent(Repository2.GIT_DIR_NAME, AccessMode.RECURSIVE));
                            FileRefresher.refresh(workDir, AccessMode.RECURSIVE);
                        }

                        Iterator specIterator = refreshPaths.iterator();

                        while (specIterator.hasNext()) {
                            RefreshSpec spec = (RefreshSpec) specIterator.next();
                            // with an active file monitor only forced paths need an explicit refresh
                            if (spec.isForced() || !isMonitorActive) {
                                FilePath internalPath = spec.getPath();
                                AccessMode accessMode = spec.getAccessMode();
                                database2.add(workDir, new RefreshEvent(internalPath, accessMode));
                                FileRefresher.refresh(FileUtils.resolve(workDir, internalPath), accessMode);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // On any failure the operation still executes with whatever events were collected
                // so far; the original throwable is then rethrown.
                op.execute(database2, undoable);
                throw e;
            }
            return op.execute(database2, undoable);
        };
    }

    @Override
    protected ClientEnvironmentFactory createCommandEnvironmentFactory(RepositoryCommand command) {
        // Command environments built here are never marked as background.
        return new CommandEnvironment(this.appContext, false, this.executionSettings.getOptions());
    }

    @Override
    protected ClientEnvironmentFactory createEnvironmentFactory(Job job) {
        return new CommandEnvironment(this.appContext, job instanceof BackgroundJob, this.executionSettings.getOptions());
    }
}
