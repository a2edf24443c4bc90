/*
 * Base for providers that produce ref tree snapshots and fold pull request summaries into a
 * RepoPullRequestState. Subclasses supply the remote fetch, the refresh and the merge. refresh and
 * applyState each draw a fresh id from the shared SequenceCounters, the refreshes and merges
 * counters respectively. applyState either fetches a snapshot or reuses the state's own before
 * attaching the summaries.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractStateProvider implements SnapshotMerger {

    protected final Model repository;
    private final SequenceCounters sequence;

    @Nullable
    public abstract RefTreeSnapshot fetchRemote(long id, @Nullable RefTreeSnapshot snapshot) throws GitException;

    @Nullable
    protected abstract RefTreeSnapshot refreshWith(long id, @Nullable RefTreeSnapshot snapshot) throws GitException;

    protected AbstractStateProvider(@Nullable Model model, @NotNull SequenceCounters sequence) {
        this.repository = model;
        this.sequence = sequence;
    }

    @Nullable
    public final RefTreeSnapshot refresh(@Nullable RefTreeSnapshot snapshot) throws GitException {
        // Each call takes the next refreshes value, so every refresh reaches refreshWith with a
        // new id.
        return refreshWith(sequence.refreshes().incrementAndGet(), snapshot);
    }

    final RepoPullRequestState applyState(RepoPullRequestState state, boolean hasIntegration,
                                          @NotNull Map summaries) {
        RefTreeSnapshot snapshot;
        if (hasIntegration) {
            Assertions.nonNull(repository, "Root must be set when fetching from remote.");
            try {
                // The remote fetch gets Long.MIN_VALUE as its id rather than a counter value. A
                // GitException becomes a failure state for the model's path, and a null snapshot
                // yields a fresh empty state, dropping the old items.
                snapshot = fetchRemote(Long.MIN_VALUE, state.getSnapshot());
            } catch (GitException e) {
                return state.withFailure(repository.getPath(), e);
            }
            if (snapshot == null) {
                return RepoPullRequestState.empty(repository.getPath());
            }
        } else {
            snapshot = state.getSnapshot();
        }

        HashMap data = new HashMap<>();
        // Summaries are re-keyed by pull request number; if two share a number, only one of them
        // remains.
        summaries.keySet().forEach(key -> {
            PullRequestSummary summary = (PullRequestSummary) summaries.get(key);
            data.put(summary.getNumber(), summary);
        });

        Assertions.nonNull(snapshot);
        // Each application takes the next merges counter value, and withSnapshot then rebuilds the
        // items and the mapping from the result.
        return state.withSnapshot(snapshot.withValues(sequence.merges().incrementAndGet(), data));
    }

    public RepoPullRequestState markFailed(RepoPullRequestState state, Path path, GitException error) {
        return state.withFailure(path, error);
    }
}
