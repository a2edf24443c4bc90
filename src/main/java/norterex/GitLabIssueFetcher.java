/*
 * Loads issues for one repository reference through a task queue on the given executor. Each
 * fetchIssues call cancels the job submitted by the previous call, if any, then submits a new
 * IssueFetchJob built from this fetcher, the consumer and the optional runnable.
 */
package norterex;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitLabIssueFetcher {
    static final Logger LOG = LoggerFactory.getLogger("norterex.gitlab.loader");
    @NotNull
    final RepositoryRef repoRef;
    @NotNull
    final AppServices authContext;
    @NotNull
    final ObjectIdFactory settings;
    @NotNull
    final UiContext callback;
    @NotNull
    private final TaskQueue taskRunner;
    /**
     * The job submitted last. It is null only before the first fetch and is never cleared here, so
     * every later call passes it to cancel.
     */
    @Nullable
    private ProgressTask currentTask;

    public GitLabIssueFetcher(@NotNull RepositoryRef repositoryRef, @NotNull AppServices authenticationContext, @NotNull ObjectIdFactory objectIdFactory, @NotNull Executor executor, @NotNull UiContext uiContext) {
        this.repoRef = repositoryRef;
        this.authContext = authenticationContext;
        this.settings = objectIdFactory;
        this.callback = uiContext;
        this.taskRunner = new TaskQueue(executor);
    }

    public void fetchIssues(Consumer consumer, @Nullable Runnable runnable) {
        // Cancelling before submitting means only the newest request is left queued for the
        // consumer.
        if (this.currentTask != null) {
            this.taskRunner.cancel(this.currentTask);
        }
        this.currentTask = new IssueFetchJob(this, runnable, consumer);
        this.taskRunner.submit(this.currentTask);
    }
}
