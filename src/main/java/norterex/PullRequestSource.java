/*
 * Base for a pull request listed for one repository in one direction. Several getters return the
 * same repository, and several others the same pull request, under different names. Equality needs
 * the exact same runtime class and equal repository, direction and pull request.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A pull request of a hosting provider as listed for one repository: incoming, outgoing or both.
 */
public abstract class PullRequestSource<R extends RepoId, P extends RefreshAnchor> {
    @NotNull
    private final R repository;
    @NotNull
    private final PullRequestDirection direction;
    @NotNull
    private final P pullRequest;

    protected PullRequestSource(@NotNull R repository, @NotNull PullRequestDirection direction, @NotNull P pullRequest) {
        this.repository = repository;
        this.direction = direction;
        this.pullRequest = pullRequest;
    }

    @NotNull
    public R getRepository() {
        return repository;
    }

    @NotNull
    public R getRepoId() {
        return repository;
    }

    /** The repository the pull request is listed for. */
    @NotNull
    public R getKey() {
        return repository;
    }

    @NotNull
    public R getProject() {
        return repository;
    }

    @NotNull
    public PullRequestDirection getDirection() {
        return direction;
    }

    @NotNull
    public P getPullRequest() {
        return pullRequest;
    }

    @NotNull
    public P getData() {
        return pullRequest;
    }

    @NotNull
    public P getSnapshot() {
        return pullRequest;
    }

    @NotNull
    public RefreshAnchor getAnchor() {
        // Returns the pull request typed only as its RefreshAnchor bound.
        return pullRequest;
    }

    @Override
    public boolean equals(Object other) {
        // Comparing getClass instead of using instanceof keeps instances of two different
        // subclasses unequal even when their fields match; null gives false.
        return other != null && other.getClass() == getClass()
            && repository.equals(((PullRequestSource<?, ?>) other).repository)
            && direction == ((PullRequestSource<?, ?>) other).direction
            && pullRequest.equals(((PullRequestSource<?, ?>) other).pullRequest);
    }

    @Override
    public int hashCode() {
        // XOR of the three field hashes uses the same fields that equals compares, so equal
        // objects get equal hashes.
        return repository.hashCode() ^ direction.hashCode() ^ pullRequest.hashCode();
    }
}
