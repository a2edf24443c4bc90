/*
 * Runs a find in the background for one repository. It starts from the quick results already
 * found, lets the owning provider add matching commits and then more commits through a repository
 * handle, and hands the combined list to the consumer once the returned result runs.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks in the background for refs whose names and commits whose ids match what the user typed into the find box,
 * and hands them with the quick results to the consumer.
 */
final class CommitSearchJob implements RepositoryCommand {
    @NotNull
    private final FindObjectProvider owner;
    @NotNull
    private final NodeHandle targetRef;
    @NotNull
    private final String filterPart;
    @Nullable
    private final Pattern globAll;
    @Nullable
    private final Pattern globFirst;
    @NotNull
    private final List<?> fastResults;
    @NotNull
    private final SearchResultConsumer complete;

    CommitSearchJob(@NotNull FindObjectProvider owner, @NotNull NodeHandle targetRef, @NotNull String filterPart, @Nullable Pattern globAll,
                    @Nullable Pattern globFirst, @NotNull List<?> fastResults, @NotNull SearchResultConsumer complete) {
        this.owner = owner;
        this.targetRef = targetRef;
        this.filterPart = filterPart;
        this.globAll = globAll;
        this.globFirst = globFirst;
        this.fastResults = fastResults;
        this.complete = complete;
    }

    @Nullable
    @Override
    public Result run(@NotNull ClientEnvironmentFactory environmentFactory, @NotNull Progress progress, @NotNull CancelToken cancelToken,
                      @NotNull UiContext uiContext) throws GitException {
        // A fresh copy, so the provider's additions never touch the list passed in, and the quick
        // results stay at its front.
        final List results = new ArrayList(fastResults);
        // The environment is closed when this block ends, so the handle opened from it is only
        // usable inside it.
        try (GitRepository repository = environmentFactory.createClientEnvironment(targetRef.getRepo())) {
            final PooledRepository handle = repository.openHandle();
            owner.collectMatchingCommits(filterPart, handle, targetRef, globAll, globFirst, results);
            // Runs after the matching pass, so what it adds follows the matches in the list.
            owner.addCommits(filterPart, handle, targetRef, results);
        }
        // The consumer is called only when the returned result is run, with null as its second
        // argument.
        return ui -> complete.accept(results, null);
    }
}
