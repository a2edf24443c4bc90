package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How far the current branch of a repository is ahead of and behind its upstream.
 */
public final class RepoStatus {
    private final int ahead;
    private final int behind;
    private final @Nullable Branch remote;

    public RepoStatus(int ahead, int behind, @Nullable Branch remote) {
        this.ahead = ahead;
        this.behind = behind;
        this.remote = remote;
    }

    /** The status of the current branch of the repository against its upstream; null when detached or without upstream. */
    @Nullable
    public static RepoStatus read(@NotNull GitRepository repository, @NotNull CancelToken cancelToken) throws GitException {
        // Cancellation is checked before the handle is opened and refs are read.
        CancelledException.check(cancelToken);
        final PooledRepository handle = repository.openHandle();
        final RepoRefState state = RepoRefState.read(handle.getRepository(), true);
        final Branch head = state.getHeadRef();
        // A detached HEAD has no branch and therefore no upstream.
        if (head == null) {
            return null;
        }
        final TrackingContext context = new TrackingContext(TrackingStateHolder.getInstance(), handle.getGitDir());
        // The result is null when the map has no entry for the head, as for a branch without an
        // upstream.
        return TrackingContext.compute(state, Set.of(), context).get(head);
    }

    public int getAhead() {
        return ahead;
    }

    public int getBehind() {
        return behind;
    }

    @Nullable
    public Branch getRemote() {
        return remote;
    }
}
