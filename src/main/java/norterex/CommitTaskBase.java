/*
 * Runs a commit across a set of repositories, one at a time in the order the set was given. The
 * public execute checks for cancellation before each repository and gives each one an equal slice
 * of the progress. It opens a client environment per repository and closes it again through
 * try-with-resources, then calls the per-repository execute, which by default goes on to
 * performCommit. Each result is folded into one accumulated result. A GitException ends the run
 * unless continueOnError is set; in that case it is logged and the next repository follows.
 */
package norterex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit job on one or more repositories: opens each repository in turn and lets the subclass commit in it.
 */
public abstract class CommitTaskBase implements Job {
    protected static final Logger log = LoggerFactory.getLogger("norterex.commit");

    @NotNull
    private final Set<RepoRef> repositories;
    private final boolean continueOnError;

    /**
     * @param continueOnError whether the remaining repositories are committed after one failed
     */
    protected CommitTaskBase(@NotNull Set repositories, boolean continueOnError) {
        // Copying into a LinkedHashSet keeps the caller's iteration order and drops duplicates.
        // Later changes to the passed set do not reach this job.
        this.repositories = new LinkedHashSet<>(repositories);
        this.continueOnError = continueOnError;
    }

    @NotNull
    @Override
    public Set getTargets() {
        return repositories;
    }

    @Nullable
    @Override
    public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier,
                          @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        // Stays null when the set is empty or when cancellation comes before the first repository.
        Result result = null;
        int index = 0;
        for (RepoRef repository : repositories) {
            // Cancellation is only looked at between repositories; a commit already running is not
            // stopped by this loop.
            if (cancelToken.isCancelled()) {
                break;
            }
            // The post-increment gives slices 0, 1 and 2 of 3 for three repositories.
            final Progress subProgress = ProgressRanges.subProgress(progress, index++, repositories.size());
            try (GitRepository client = factory.createClientEnvironment(repository)) {
                // Each repository is handed over as the root node, and its result is combined with
                // the ones before it.
                result = Result.create(result, execute(new NodeInfo(repository, ContextRef.ROOT), client, output, notifier, subProgress, cancelToken));
            } catch (GitException e) {
                // The client environment has already been closed by try-with-resources when this
                // catch runs.
                if (!continueOnError) {
                    throw e;
                }
                // The failed repository adds nothing to the result, and the results of earlier
                // repositories are kept.
                log.error("Commit failed in " + repository, e);
            }
        }
        return result;
    }

    /** Commits in one repository; subclasses override this or {@link #performCommit}. */
    @Nullable
    protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                             @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        return performCommit(node, repository, output, notifier, progress, cancelToken);
    }

    @Nullable
    protected Result performCommit(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                                   @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        // Reached when a subclass overrides neither method. With continueOnError every repository
        // is then logged as failed, and the job returns null.
        throw new GitException("Nothing to commit in " + node + ".");
    }
}
